/*
 * Translates this package's object classes into short codes and back: a one-letter flag, a
 * lowercase display word and an integer code. Each method compares the given class against class
 * references that are loaded by name through loadClass on first use and cached in static fields
 * shared by all four methods; the first match decides the result, and an unmatched or null class
 * throws IllegalArgumentException. The accepted sets differ per method, so a class valid for one
 * mapping may be rejected by another.
 */
package solsario.adm.dimensions.objects;

public class TypeUtils {

	/**
	 * Each field stays null until some method first needs that class, then is reused by every
	 * method here; a second assignment from a concurrent first call stores the same Class object
	 * that Class.forName returns for that name.
	 */
	static Class itemClass;
	static Class changeDocumentClass;
	static Class secChangeDocumentClass;
	static Class partClass;
	static Class baselineClass;
	static Class workSetClass;
	static Class userClass;
	static Class itemFileClass;
	static Class productClass;

	/**
	 * Example: WorkSet.class gives "W"; ChangeDocument and SecChangeDocument both give "C", while
	 * ItemFile and Product are rejected.
	 */
	public final static String getTypeFlag(Class typeClass) {

		// A null typeClass fails every equals test and reaches the throw, though the compared
		// classes are still loaded along the way.
		if( (itemClass==null ? itemClass=loadClass("solsario.adm.dimensions.objects.Item") : itemClass).equals(typeClass))
			return "I";
		else if( (changeDocumentClass==null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(typeClass))
			return "C";
		else if( (secChangeDocumentClass==null ? secChangeDocumentClass=loadClass("solsario.adm.dimensions.objects.SecChangeDocument") : secChangeDocumentClass).equals(typeClass))
			return "C";
		else if( (partClass==null ? partClass=loadClass("solsario.adm.dimensions.objects.Part") : partClass).equals(typeClass))
			return "P";
		else if( (baselineClass==null ? baselineClass=loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass).equals(typeClass))
			return "B";
		else if( (workSetClass==null ? workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass).equals(typeClass))
			return "W";
		else if( (userClass==null ? userClass=loadClass("solsario.adm.dimensions.objects.User") : userClass).equals(typeClass))
			return "U";
		else throw new IllegalArgumentException();
	}


	/**
	 * The widest mapping: ItemFile shares "item" with Item, both request classes give "request",
	 * and Product is accepted only here.
	 */
	public final static String getClassName(Class typeClass) {

		if( (itemClass==null ? itemClass=loadClass("solsario.adm.dimensions.objects.Item") : itemClass).equals(typeClass)
			|| (itemFileClass==null ? itemFileClass=loadClass("solsario.adm.dimensions.objects.ItemFile") : itemFileClass).equals(typeClass))
			return "item";
		else if( (changeDocumentClass==null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(typeClass)
			|| (secChangeDocumentClass==null ? secChangeDocumentClass=loadClass("solsario.adm.dimensions.objects.SecChangeDocument") : secChangeDocumentClass).equals(typeClass))
			return "request";
		else if( (partClass==null ? partClass=loadClass("solsario.adm.dimensions.objects.Part") : partClass).equals(typeClass))
			return "design part";
		else if( (baselineClass==null ? baselineClass=loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass).equals(typeClass))
			return "baseline";
		else if( (workSetClass==null ? workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass).equals(typeClass))
			return "project";
		else if( (userClass==null ? userClass=loadClass("solsario.adm.dimensions.objects.User") : userClass).equals(typeClass))
			return "user";
		else if( (productClass==null ? productClass=loadClass("solsario.adm.dimensions.objects.Product") : productClass).equals(typeClass))
			return "product";
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Example: Baseline.class gives 4 and User.class gives 256; both request classes give 8, and
	 * ItemFile and Product are rejected.
	 */
	public final static Integer getClassInt(Class typeClass) {

		if( (itemClass==null ? itemClass=loadClass("solsario.adm.dimensions.objects.Item") : itemClass).equals(typeClass))
			return new Integer(2);
		else if( (changeDocumentClass==null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass).equals(typeClass)
				|| (secChangeDocumentClass==null ? secChangeDocumentClass=loadClass("solsario.adm.dimensions.objects.SecChangeDocument") : secChangeDocumentClass).equals(typeClass))
			return new Integer(8);
		else if( (partClass==null ? partClass=loadClass("solsario.adm.dimensions.objects.Part") : partClass).equals(typeClass))
			return new Integer(1);
		else if( (baselineClass==null ? baselineClass=loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass).equals(typeClass))
			return new Integer(4);
		else if( (workSetClass==null ? workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass).equals(typeClass))
			return new Integer(64);
		else if( (userClass==null ? userClass=loadClass("solsario.adm.dimensions.objects.User") : userClass).equals(typeClass))
			return new Integer(256);
		else throw new IllegalArgumentException();
	}

	/**
	 * Inverse of getClassInt for its six codes, except that 8 yields ChangeDocument, so a
	 * SecChangeDocument does not round-trip; any other value, such as 3 or 0, throws
	 * IllegalArgumentException.
	 */
	public final static Class getClassFromInt(int classInt) {

		if( classInt == 2)
			return (itemClass==null ? itemClass=loadClass("solsario.adm.dimensions.objects.Item") : itemClass);
		else if( classInt == 8)
			return (changeDocumentClass==null ? changeDocumentClass=loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass);
		else if( classInt == 1)
			return (partClass==null ? partClass=loadClass("solsario.adm.dimensions.objects.Part") : partClass);
		else if( classInt == 4)
			return (baselineClass==null ? baselineClass=loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass);
		else if( classInt == 64)
			return (workSetClass==null ? workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass);
		else if( classInt == 256)
			return (userClass==null ? userClass=loadClass("solsario.adm.dimensions.objects.User") : userClass);
		else throw new IllegalArgumentException();
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the mapping
     * methods need no throws clause and a missing class is not caught by handlers for Exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
