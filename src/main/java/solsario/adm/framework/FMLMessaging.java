package solsario.adm.framework;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processes XML Documents with support for extended FML types
 */
public class FMLMessaging extends FMLExtendedTypes {
/**
 * All classes need a Constructor
 */
	public FMLMessaging() {
	}
/**
 * FMLProcessorImpl constructor comment.
 * @param listener FMLListener
 */
public FMLMessaging(FMLListener listener) throws FMLException {
	super(listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param listeners java.util.List	
 */
public FMLMessaging(List listeners) {
	super(listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 */
public FMLMessaging(String fileName) throws FMLException, Exception  {
	super(fileName);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listener FMLListener
 */
public FMLMessaging(String fileName, FMLListener listener) throws FMLException, Exception  {
	super(fileName, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param fileName java.lang.String
 * @param listeners java.util.List
 */
public FMLMessaging(String fileName, List listeners) throws FMLException, Exception  {
	super(fileName, listeners);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLMessaging(InputStream in) throws FMLException, Exception  {
	super(in);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLMessaging(InputStream in, FMLListener listener) throws FMLException, Exception  {
	super(in, listener);
}
/**
 * FMLProcessorImpl constructor comment.
 * @param in java.io.InputStream
 */
public FMLMessaging(InputStream in, List listeners) throws FMLException, Exception  {
	super(in, listeners);
}
/**
 * FMLMessaging constructor comment.
 */
public FMLMessaging(List cmds, List listeners) throws FMLException, Exception  {
	super(listeners);
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	serializeCommands(cmds, out);
	loadFML(new ByteArrayInputStream(out.toByteArray()));
}
/**
 * Get the fml tag for an object
 * @return java.lang.String
 */
public String discoverTag(Object obj) {
	if(obj instanceof Cmd) 
		return "cmd";
	if(obj instanceof FMLElement)
		return ((FMLElement)obj).getTag();
	if(obj instanceof Service) 
		return "service";
	return super.discoverTag(obj);
}
/**
 * Process FML document cmd results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processCmd(Element el, Boolean fire) throws FMLException, Exception {
	return fmlProcessKids(el, null);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processGet(Element el, Boolean fire) throws FMLException, Exception {
	return processString(el, fire);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processHideResults(Element el, Boolean fire) throws FMLException, Exception {
	return processBoolean(el, fire);
}
/**
 * Process FML document results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processResult(Element el, Boolean fire) throws FMLException, Exception {
	return fmlProcessKids(el, null);
}
/**
 * Process FML document element results
 * @return java.lang.Object
 * @param el org.w3c.dom.Element
 * @param fire Boolean
 */
public Object processService(Element el, Boolean fire) throws FMLException, Exception {
	return fmlProcessKids(el, null);
}
/**
 * Find an onDocumented<element name> method and call it
 */
public void fireDocumentedObject(Element el, Object obj) {
	if(el == null) return;
	String tagName = el.getTagName();
	String upper = tagName.substring(0, 1).toUpperCase();
	String lower = tagName.substring(1, tagName.length());
	String methodName = "onDocumented" + upper + lower;
	Class[] parameterTypes = new Class[2];
	parameterTypes[0] = (elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass);
	parameterTypes[1] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
	Object[] parameters = new Object[2];
	parameters[0] = el;
	parameters[1] = obj;
	FMLListener listener;
	Method onDocumentedMethod = null;
	Object[] listeners = getFMLListeners().toArray();
	for(int i=0; i<listeners.length; i++) {
		listener = (FMLListener)listeners[i];
		try {	
			onDocumentedMethod = listener.getClass().getMethod(methodName, parameterTypes);
			if(onDocumentedMethod != null) {
				onDocumentedMethod.invoke(listener, parameters);
			}
		}
		catch (Exception e) {
		}
	}
}
/**
 * Document a resultEl from an object
 * @param el org.w3c.dom.Element
 * @return org.w3c.dom.Element
 * @param result java.lang.Object
 */
protected Element fmlDocumentResult(Element el, String cat, String name, Object result, Boolean fire) throws FMLException, Exception {
	String tag = null;
	if(this instanceof FMLTagDiscovery) tag = discoverTag(result);
	Element resultEl = null;
	if(tag == null) {
		resultEl = DomUtils.addElement(el, "object");
	}
	else {
		resultEl = DomUtils.addElement(el, tag);
	}
	if(tag == null && result != null) {
		resultEl.setAttribute("cast", result.getClass().getName());
	}
	if(cat != null && cat.length() > 0) {
		el.setAttribute("cat", cat);
	}
	if(name != null && name.length() > 0) {
		el.setAttribute("name", name);
	}
	if(result != null) {
		List kids = null;
		boolean done = false;
		if(tag != null) {
			String upper = tag.substring(0, 1).toUpperCase();
			String lower = tag.substring(1, tag.length());
			String methodName = "document" + upper + lower;
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = (elementClass == null ? (elementClass = classForName("org.w3c.dom.Element")) : elementClass);
			parameterTypes[1] = (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
			Method m = null;
			if(getIgnoreUnknownElements()) {
				try {	
					if(getAlternativeProcessor() != null) {
						m = getAlternativeProcessor().getClass().getMethod(methodName, parameterTypes);
					}
					else {
						m = getClass().getMethod(methodName, parameterTypes);
					}
				}
				catch (Exception e) {/* ignore */ }
			}
			else {
				if(getAlternativeProcessor() != null) {
					m = getAlternativeProcessor().getClass().getMethod(methodName, parameterTypes);
				}
				else {
					m = getClass().getMethod(methodName, parameterTypes);
				}
			}
			if(m != null) {
				Object[] parameters = new Object[2];
				parameters[0] = resultEl;
				parameters[1] = result;
				done = true;
				if(getAlternativeProcessor() != null) {
					kids = (List)m.invoke(getAlternativeProcessor(), parameters);
				}
				else {
					kids = (List)m.invoke(this, parameters);
				}
				if(fire != null && fire.booleanValue()) {
					fireDocumentedObject(resultEl, result);
				}
			}
		}
		if(!done) {
			if(result instanceof List) {
				kids = (List)result;
			}
			else {
				DomUtils.addText(resultEl, result.toString());
			}
		}
		if(kids != null) {
			for(int i=0; i<kids.size(); i++) {
				fmlDocumentResult(resultEl, null, null, kids.get(i), fire);
			}
		}
	}
	return resultEl;
}
/**
 * Document the Results of executing the commands in this processor as FML
 */
public Document fmlDocumentResults(Boolean fire) throws FMLException, Exception {
	Document doc = null;
	try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = factory.newDocumentBuilder();
		doc = parser.newDocument();
	}
	catch (Exception e) {}
	if(doc == null) return null;
	DomUtils.addElement(doc, getRootTagForSerialize());
	Element root = doc.getDocumentElement();
	// Try to find $ordered.. results in FrameWorkMessaging listeners
	FMLListener listener = null;
	FrameWorkMessaging fwm;
	List orderedResults;
	List orderedAttrNames;
	List orderedTagNames;
	Object[] listeners = getFMLListeners().toArray();
	for(int i=0; i<listeners.length; i++) {
		listener = (FMLListener)listeners[i];
		if(listener == null || !(listener instanceof FrameWorkMessaging)) continue;
		fwm = (FrameWorkMessaging)listener;
		orderedResults = (List)fwm.getAttrValue("$orderedResults");
		orderedAttrNames = (List)fwm.getAttrValue("$orderedAttrNames");
		orderedTagNames = (List)fwm.getAttrValue("$orderedTagNames");
		if(orderedResults == null || orderedAttrNames == null || orderedTagNames == null) continue;
		for(int j=0; j<orderedResults.size(); j++) {
			fmlDocumentResult(DomUtils.addElement(root, "result"), (String)orderedTagNames.get(j), (String)orderedAttrNames.get(j), orderedResults.get(j), fire);
		}
	}
	return doc;
}
/**
 * Outputs the results to the OutputStream as XML.
 *
 * @param out java.io.OutputStream
 */
public void serializeResults(OutputStream out) throws FMLException, Exception {
	DomUtils.outputXML(fmlDocumentResults(Boolean.TRUE), out);
}
/**
 * Document a command or service (svcOrCmd) argument name and value
 */
protected void fmlDocumentCommandArg(Element el, String name, Object value) throws FMLException, Exception {
	el.setAttribute("name", name);
}
/**
 * Document a Command As FML
 */
protected void fmlDocumentCommand(Element el, FMLCmd fmlCmd) throws FMLException, Exception {
	el.setAttribute("alias", fmlCmd.getAlias());
	if(fmlCmd.getAttrValue("put") != null) el.setAttribute("put", (String)fmlCmd.getAttrValue("put"));
	List names = fmlCmd.getAllAttrValueNames();
	if(names == null) return;
	String  name;
	Object  value;
	Element argEl;
	for(int k=0; k<names.size(); k++) {
		name = (String)names.get(k);
		if(name != null && name.equals("put")) continue;
		value = fmlCmd.getAttrValue(name);
		argEl = fmlDocumentResult(el, null, null, value, null);
		fmlDocumentCommandArg(argEl, name, value);
	}
}
/**
 * Output an FMLCmd object as an FML element
 */
public Document fmlDocumentCommands(List fmlCommands) throws FMLException, Exception {
	Document doc = null;
	try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder parser = factory.newDocumentBuilder();
		doc = parser.newDocument();
	}
	catch (Exception e) {}
	if(doc == null) return null;
	DomUtils.addElement(doc, getRootTagForSerialize());
	Element root = doc.getDocumentElement();
	if(fmlCommands != null) {
		for(int j=0; j<fmlCommands.size(); j++) {
			fmlDocumentCommand(DomUtils.addElement(root, "cmd"), (FMLCmd)fmlCommands.get(j));
		}
	}
	return doc;
}
/**
 * Outputs an FMLCmd object as FML
 *
 * @param out java.io.OutputStream
 */
public void serializeCommand(FMLCmd fmlCommand, OutputStream out) throws FMLException, Exception {
	List fmlCommands = new Vector();
	fmlCommands.add(fmlCommand);
	serializeCommands(fmlCommands, out);
}
/**
 * Outputs an FMLCmd object as FML
 * 
 * @param out java.io.OutputStream
 */
public void serializeCommands(List fmlCommands, OutputStream out) throws FMLException, Exception {
	DomUtils.outputXML(fmlDocumentCommands(fmlCommands), out);
}
static Class elementClass; // Used to optomize fireDocumentedObject performance
static Class objectClass; // Used to optomize fireDocumentedObject performance

static Class classForName(String className) {	
	try {
		return Class.forName(className);
	}
	catch (ClassNotFoundException ex) {
		throw new NoClassDefFoundError(ex.getMessage());
	}
}
}
