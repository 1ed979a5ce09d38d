package solsario.adm.framework;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Processes XML Documents with support for basic FML types
 */
public class FMLBasicTypes extends FMLProcessorImpl implements FMLTagDiscovery {
/**
 * All classes need a Constructor
 */
	public FMLBasicTypes() {
	}
/**
 * FMLProcessorImpl constructor comment.
 * @param listener FMLListener
 */
public FMLBasicTypes(FMLListener listener) throws FMLException {
	super(listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param listeners java.util.List
 */
public FMLBasicTypes(List listeners) {
	super(listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 */
public FMLBasicTypes(String fileName) throws FMLException, Exception  {
	super(fileName);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listener FMLListener
 */
public FMLBasicTypes(String fileName, FMLListener listener) throws FMLException, Exception  {
	super(fileName, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listeners java.util.List
 */
public FMLBasicTypes(String fileName, List listeners) throws FMLException, Exception  {
	super(fileName, listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLBasicTypes(InputStream in) throws FMLException, Exception  {
	super(in);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLBasicTypes(InputStream in, FMLListener listener) throws FMLException, Exception  {
	super(in, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLBasicTypes(InputStream in, List listeners) throws FMLException, Exception  {
	super(in, listeners);
}
/**
 * Get the fml tag for an object
 * @return java.lang.String
 */
public String discoverTag(Object obj) {
	if(obj instanceof Boolean) return "boolean";
	if(obj instanceof Byte) return "byte";
	if(obj instanceof Character) return "character";
	if(obj instanceof Double) return "double";
	if(obj instanceof Float) return "float";
	if(obj instanceof Integer) return "integer";
	if(obj instanceof Long) return "long";
	if(obj instanceof Short) return "short";
	if(obj instanceof String) return "string";
	return null;
}
/**
 * Get the childClasses for arguments
 * @return java.util.List
 */
protected List getCastsFromKids(List kids) throws FMLException, Exception {
	List ret = new Vector();
	Class childClass = null;
	Object childObject = null;
	Element childElement = null;
	// kids alternate element, object
	for(int i=0; i<kids.size(); i++) {
		childElement = (Element)kids.get(i++);
		childObject = kids.get(i);
		childClass = null;
		if(childElement.getAttribute("cast") != null && childElement.getAttribute("cast").length() > 0) {
			childClass = Class.forName(childElement.getAttribute("cast"));
		}
		if(childClass == null) {
			childClass = childObject.getClass();
		}
		ret.add(childClass);
	}
	return ret;
}
/**
 * Get the child objects for arguments
 * @return java.util.List
 */
protected List getObjectsFromKids(List kids) {
	List ret = new Vector();
	for(int i=1; i<kids.size(); i+=2) {
		ret.add(kids.get(i));
	}
	return ret;
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processArgs(Element el, Boolean fire) throws FMLException, Exception {
	return fmlProcessKids(el,null);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processBoolean(Element el, Boolean fire) throws FMLException, Exception {
	return new Boolean((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processByte(Element el, Boolean fire) throws FMLException, Exception {
	return new Byte((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processCallMethod(Element el, Boolean fire) throws FMLException, Exception {
	return fmlProcessKids(el, null);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processCharacter(Element el, Boolean fire) throws FMLException, Exception {
	return new Character(((String)processString(el, fire)).charAt(0));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processDouble(Element el, Boolean fire) throws FMLException, Exception {
	return new Double((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processFloat(Element el, Boolean fire) throws FMLException, Exception {
	return new Float((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processInteger(Element el, Boolean fire) throws FMLException, Exception {
	return new Integer((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processLong(Element el, Boolean fire) throws FMLException, Exception {
	return new Long((String)processString(el,fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processObject(Element el, Boolean fire) throws FMLException, Exception {
	// Support auto object casting
	String cast = el.getAttribute("cast");
	if(cast != null && cast.length() >= 1) {
		Class childClass = Class.forName(cast);
		if(childClass == null) {
			return processString(el, fire);
		}
		String parameter = (String)processString(el, fire);
		if(parameter == null || parameter.length()==0) {
			return (childClass.newInstance());
		}
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		Constructor childConstructor = childClass.getDeclaredConstructor(parameterTypes);
		if(childConstructor == null) return parameter;
		Object[] parameters = new Object[1];
		parameters[0] = parameter;
		return childConstructor.newInstance(parameters);
	}
	else {
		return processString(el, fire);
	}
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processProperty(Element el, Boolean fire) throws FMLException, Exception {
	return processCallMethod(el, fire);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processShort(Element el, Boolean fire) throws FMLException, Exception {
	return new Short((String)processString(el, fire));
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processString(Element el, Boolean fire) throws FMLException, Exception {
	return DomUtils.getChildTextNode(el);
}
static Class stringClass; // Used to optomize processObject performance

static Class classForName(String className) {	
	try {
		return Class.forName(className);
	}
	catch (ClassNotFoundException ex) {
		throw new NoClassDefFoundError(ex.getMessage());
	}
}
}
