package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* This is an implementation of an ADMInterface based on a Dimensions GlobalAttributeDefinition.
*/
public class GlobalAttributeDefinition extends AdmObjectImpl {

private static final String CLASS_NAME_SHORT = "GlobalAttributeDefinition";
static Class itemClass;
static Class partClass;
static Class baselineClass;
static Class changeDocumentClass;
static Class workSetClass;
static Class userClass;
static Class globalAttributeDefinitionClass;

// To speed up Class.forName() calls
static Class creatableClass;
static Class deletableClass;
static Class relatableClass;
static Class withAttrsClass;

/**
  * Returns the short class name of this object.
  */
 public String getShortClassName() {
	return CLASS_NAME_SHORT;
 }


/** 
 * Constructs an object of class GlobalAttributeDefinition.
 */
public GlobalAttributeDefinition() {
	super();
}

/** 
 * Constructs an object of class GlobalAttributeDefinition, having a resource id
 * 
 * @param id the resource id
 */
public GlobalAttributeDefinition(AdmBaseId id) throws AdmObjectException {
	super(id);
}

/** 
 * Constructs an object of class GlobalAttributeDefinition with the specified admSpec.
 * 
 * @param admSpec the resource specification
 */
public GlobalAttributeDefinition(AdmSpec admSpec) throws AdmObjectException {
	super(admSpec);
}

/**
 * The scope must equal one of six classes exactly, so subclasses are rejected. A null scope throws
 * NullPointerException on the first equals. The && chain stops at the first match, so later scope
 * classes stay uncached.
 */
public GlobalAttributeDefinition(String attributeName, Class attributeScope) throws AdmObjectException {
      if (
         !attributeScope.equals(
            (GlobalAttributeDefinition.itemClass == null)
               ?(GlobalAttributeDefinition.itemClass = loadClass("solsario.adm.dimensions.objects.Item"))
               : GlobalAttributeDefinition.itemClass
         )
      && !attributeScope.equals(
            (GlobalAttributeDefinition.partClass == null)
               ?(GlobalAttributeDefinition.partClass = loadClass("solsario.adm.dimensions.objects.Part"))
               : GlobalAttributeDefinition.partClass
         )
      && !attributeScope.equals(
            (GlobalAttributeDefinition.baselineClass == null)
               ?(GlobalAttributeDefinition.baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline"))
               : GlobalAttributeDefinition.baselineClass
         )
      && !attributeScope.equals(
            (GlobalAttributeDefinition.changeDocumentClass == null)
               ?(GlobalAttributeDefinition.changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument"))
               : GlobalAttributeDefinition.changeDocumentClass
         )
      && !attributeScope.equals(
            (GlobalAttributeDefinition.workSetClass == null)
               ?(GlobalAttributeDefinition.workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet"))
               : GlobalAttributeDefinition.workSetClass
         )
      && !attributeScope.equals(
            (GlobalAttributeDefinition.userClass == null)
               ?(GlobalAttributeDefinition.userClass = loadClass("solsario.adm.dimensions.objects.User"))
               : GlobalAttributeDefinition.userClass
         )
      ) {
         throw new AdmObjectException("Error: Invalid attribute scope specified.");
      }
      // For example, name COLOR with Item as scope gives
      // "COLOR-solsario.adm.dimensions.objects.Item". getAdmSpec rebuilds this same form.
      String specString = attributeName + "-" + attributeScope.getName();
      AdmSpec spec = new AdmSpec(specString, 
         (GlobalAttributeDefinition.globalAttributeDefinitionClass == null) 
            ? (GlobalAttributeDefinition.globalAttributeDefinitionClass = loadClass("solsario.adm.dimensions.objects.GlobalAttributeDefinition"))
            : GlobalAttributeDefinition.globalAttributeDefinitionClass
      );
      setAdmSpec(spec);
}

/**
 * Sets the resource specification for this resource.
 *
 * @param admSpec the resource specification to be set
 * @exception AdmObjectException if the scope class cannot be found
 */
public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    // There is no null check here. A null admSpec fails with NullPointerException on the next
    // line.
    super.setAdmSpec(admSpec);
     String admSpecString = admSpec.getSpec();
     // The id and objType flags are on, so the text after the dash lands in type_name and is used
     // below as a class name.
     AdmObjectImpl.parseSpec(
         admSpecString, this, 
         false, true, 
         false, true, 
         false
      );

      // set parent class
      Object className = getAttrValue("-AdmAttrNames.type_name"); 
      // This throws an unchecked IllegalArgumentException, not AdmObjectException.
      if (className == null)
         throw new IllegalArgumentException("Error: invalid attribute specification.");
      try {
         // Any loadable class is accepted here. The six-scope check is made only by the String
         // constructor.
         Class parent = Class.forName(className.toString());
         setAttrValue("-AdmAttrNames.parent_class", parent);
      }
      catch (ClassNotFoundException ex) {
         throw new AdmObjectException(
            "Error: invalid attribute scope class - " + className.toString()
         );
      }
}

/**
 * Gets the resource specification.
 *
 * @return the resource specification
 */
public AdmSpec getAdmSpec() throws AdmObjectException {
   // Unlike the sibling classes, super.getAdmSpec is not called. This relies on parent_class set
   // by setAdmSpec; if it is unset, the next line throws NullPointerException.
   String id = (String) getAttrValue("-AdmAttrNames.id");
   Class parent = (Class) getAttrValue("-AdmAttrNames.parent_class");
   String className = parent.getName();
   String spec = id + "-" + className;
   _admSpec.setSpec(spec);
   _admSpec.setObjType(getClass());
	return _admSpec;
}

protected void initInterfaces() {
	   try {
	      // As in Format, each interface is added under its Class.toString() text, and an
	      // AdmObjectException skips the rest.
	      addInterface(
	         ((creatableClass == null) 
	         ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))
	         : creatableClass)
	         .toString());
	      addInterface(
	         ((deletableClass == null) 
	         ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable"))
	         : deletableClass)
	         .toString());
	      addInterface(
	         ((relatableClass == null) 
	         ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))
	         : relatableClass)
	         .toString());
	      addInterface(
	         ((withAttrsClass == null) 
	         ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
	         : withAttrsClass)
	         .toString());
	   }
	   catch (AdmObjectException ex) {
	      Debug.println("Trask: initInterfaces() AdmObjectException - " + ex.toString());
	      // should not happen
	      System.err.println(ex.toString());
	   }            
	}

/* Loads the named class, failing with NoClassDefFoundError if it is missing.
*/
static Class loadClass(String name) {
 try {
  // Unchecked failure lets class lookups stay inside ?: expressions without catching
  // ClassNotFoundException.
  return Class.forName(name);
 }
 catch (ClassNotFoundException ex) {
     throw new NoClassDefFoundError(ex.getMessage());
 }
}
}
