package solsario.adm.framework;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Processes FML documents: each element is handed to the method process&lt;Tag&gt;(Element, Boolean)
 * of this processor (or of its alternative processor), and for the top-level elements the
 * listeners' onProcessed&lt;Tag&gt;(Element, Object) methods are called with the result.
 */
public class FMLProcessorImpl {
  /** FMLListeners told of the processed top-level elements */
  private List _fmlListeners = new Vector();
  /** object whose process methods are used instead of this processor's */
  private Object _alternativeProcessor = null;
  /** elements without a process method are skipped if true, an error otherwise */
  private boolean _ignoreUnknownElements = true;
  /** root element of the documents this processor writes */
  private String _rootTagForSerialize = "fml";

  public FMLProcessorImpl() { }

  public FMLProcessorImpl(FMLListener listener) throws FMLException {
    addFMLListener(listener);
  }

  public FMLProcessorImpl(List listeners) {
    if (listeners != null) { _fmlListeners.addAll(listeners); }
  }

  public FMLProcessorImpl(String fileName) throws FMLException, Exception {
    loadFML(fileName);
  }

  public FMLProcessorImpl(String fileName, FMLListener listener) throws FMLException, Exception {
    addFMLListener(listener);
    loadFML(fileName);
  }

  public FMLProcessorImpl(String fileName, List listeners) throws FMLException, Exception {
    this(listeners);
    loadFML(fileName);
  }

  public FMLProcessorImpl(InputStream in) throws FMLException, Exception {
    loadFML(in);
  }

  public FMLProcessorImpl(InputStream in, FMLListener listener) throws FMLException, Exception {
    addFMLListener(listener);
    loadFML(in);
  }

  public FMLProcessorImpl(InputStream in, List listeners) throws FMLException, Exception {
    this(listeners);
    loadFML(in);
  }

  public void addFMLListener(FMLListener listener) {
    if (listener != null && ! _fmlListeners.contains(listener)) { _fmlListeners.add(listener); }
  }
  public List getFMLListeners() { return _fmlListeners; }

  public void setAlternativeProcessor(Object alternativeProcessor) { _alternativeProcessor = alternativeProcessor; }
  public Object getAlternativeProcessor() { return _alternativeProcessor; }

  public void setIgnoreUnknownElements(boolean ignore) { _ignoreUnknownElements = ignore; }
  public boolean getIgnoreUnknownElements() { return _ignoreUnknownElements; }

  public void setRootTagForSerialize(String rootTag) { _rootTagForSerialize = rootTag; }
  public String getRootTagForSerialize() { return _rootTagForSerialize; }

  /**
   * Load and process an FML file
   */
  public void loadFML(String fileName) throws FMLException, Exception {
    InputStream in = new FileInputStream(fileName);
    try {
      loadFML(in);
    } finally {
      in.close();
    }
  }

  /**
   * Load and process FML data; the children of the root element are the top-level elements
   */
  public void loadFML(InputStream in) throws FMLException, Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    fmlProcessKids(doc.getDocumentElement(), Boolean.TRUE);
  }

  /**
   * Process the child elements of an element
   * @param fire Boolean.TRUE to tell the listeners of each processed child
   * @return List alternating each child element and its result
   */
  public List fmlProcessKids(Element el, Boolean fire) throws FMLException, Exception {
    List ret = new Vector();
    if (el == null) { return ret; }

    Object processor = (getAlternativeProcessor() != null ? getAlternativeProcessor() : this);
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (! (n instanceof Element)) { continue; }
      Element kid = (Element)n;
      Method m = null;
      try {
        m = processor.getClass().getMethod(methodName("process", kid.getTagName()), processTypes);
      } catch (NoSuchMethodException e) {
        if (getIgnoreUnknownElements()) { continue; }
        throw new FMLException("Unknown FML element: " + kid.getTagName());
      }
      Object result = invoke(m, processor, new Object[] {kid, fire});
      ret.add(kid);
      ret.add(result);
      if (fire != null && fire.booleanValue()) {
        fireProcessedObject(kid, result);
      }
    }
    return ret;
  }

  /**
   * Call onProcessed&lt;Tag&gt;(Element, Object) on each listener that has it; what it throws
   * reaches the caller
   */
  public void fireProcessedObject(Element el, Object obj) throws Exception {
    String name = methodName("onProcessed", el.getTagName());
    Object[] listeners = _fmlListeners.toArray();
    for (int i = 0; i < listeners.length; i++) {
      Method m = null;
      try {
        m = listeners[i].getClass().getMethod(name, processedTypes);
      } catch (NoSuchMethodException e) { continue; /* listeners without the method are not told */ }
      invoke(m, listeners[i], new Object[] {el, obj});
    }
  }

  /** Calls the method; what it throws reaches the caller as it was thrown */
  private static Object invoke(Method m, Object target, Object[] args) throws Exception {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      if (e.getTargetException() instanceof Exception) { throw (Exception)e.getTargetException(); }
      throw e;
    }
  }

  /**
   * A command element gives the class named by its 'class' attribute
   */
  public Object processCmd(Element el, Boolean fire) throws FMLException, Exception {
    return Class.forName(el.getAttribute("class"));
  }

  private static String methodName(String prefix, String tag) {
    return prefix + tag.substring(0, 1).toUpperCase() + tag.substring(1);
  }

  private static final Class[] processTypes = { Element.class, Boolean.class };
  private static final Class[] processedTypes = { Element.class, Object.class };
}
