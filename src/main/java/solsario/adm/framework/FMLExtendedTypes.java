package solsario.adm.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Processes XML Documents with support for extended FML types
 */
public class FMLExtendedTypes extends FMLBasicTypes {
/**
 * All classes need a Constructor
 */
	public FMLExtendedTypes() {
	}
/**
 * FMLProcessorImpl constructor comment.
 * @param listener FMLListener
 */
public FMLExtendedTypes(FMLListener listener) throws FMLException {
	super(listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param listeners java.util.List	
 */
public FMLExtendedTypes(List listeners) {
	super(listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 */
public FMLExtendedTypes(String fileName) throws FMLException, Exception  {
	super(fileName);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listener FMLListener
 */
public FMLExtendedTypes(String fileName, FMLListener listener) throws FMLException, Exception  {
	super(fileName, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listeners java.util.List
 */
public FMLExtendedTypes(String fileName, List listeners) throws FMLException, Exception  {
	super(fileName, listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLExtendedTypes(InputStream in) throws FMLException, Exception  {
	super(in);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLExtendedTypes(InputStream in, FMLListener listener) throws FMLException, Exception  {
	super(in, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLExtendedTypes(InputStream in, List listeners) throws FMLException, Exception  {
	super(in, listeners);
}
/**
 * Discover the tag for an object
 * @return java.lang.String
 */
public String discoverTag(Object obj) {
	if(obj instanceof ByteArrayOutputStream) return "ByteArrayOutputStream";
	if(obj instanceof Class) return  "class";
	if(obj instanceof List) return "list";
	return super.discoverTag(obj);
}
/**
 * Document a ByteArrayOutputStream
 * @param el org.w3c.dom.Element
 * @return java.util.List
 * @param obj java.lang.Object
 */
public List documentByteArrayOutputStream(Element el, Object obj) throws FMLException, Exception {
	if(el != null && obj != null && obj instanceof ByteArrayOutputStream) {
		DomUtils.addText(el, ((ByteArrayOutputStream)obj).toString());
		return null;
	}
	return null;
}
/**
 * Document a class
 * @param el org.w3c.dom.Element
 * @return java.util.List
 * @param obj java.lang.Object
 */
public List documentClass(Element el, Object obj) throws FMLException, Exception {
	if(el != null && obj != null) {
		String className = null;
		if(obj instanceof Class) {
			className = ((Class)obj).getName();
		}
		else {
			className = obj.toString();
		}
		DomUtils.addText(el, className);
		return null;
	}
	return null;
}
/**
 * Process FML document byteArrayOutputStream results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire java.lang.Boolean
 */
public Object processByteArrayOutputStream(Element el, Boolean fire) throws FMLException, Exception {
	byte[] buf = DomUtils.getChildTextNode(el).getBytes();
	ByteArrayOutputStream ret = new ByteArrayOutputStream();
	ret.write(buf, 0, buf.length);
	return ret;
}
/**
 * Process FML document class results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire java.lang.Boolean
 */
public Object processClass(Element el, Boolean fire) throws FMLException, Exception {
	return Class.forName((String)processString(el, fire));
}
/**
 * Process FML document list results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire java.lang.Boolean
 */
public Object processList(Element el, Boolean fire) throws FMLException, Exception {
	List kids = fmlProcessKids(el, null);
	if(kids == null || kids.size() < 2) return null;
	List ret = new Vector();
	for(int i=1; i<kids.size(); i+=2) {
		ret.add(kids.get(i));
	}
	return ret;
}
/**
 * Process FML document map results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire java.lang.Boolean
 */
public Object processMap(Element el, Boolean fire) throws FMLException, Exception {
	List kids = fmlProcessKids(el, null);
	if(kids == null || kids.size() < 2) return null;
	Map ret = new HashMap();
	for(int i=1; i<kids.size(); i+=2) {
		ret.put(((Element)kids.get(i-1)).getAttribute("name"), kids.get(i));
	}
	return ret;
}
}
