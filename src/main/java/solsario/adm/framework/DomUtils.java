package solsario.adm.framework;

import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for building and reading DOM trees
 */
public class DomUtils {
  /**
   * @return the text of the element's text children, or null if it has none
   */
  public static String getChildTextNode(Element el) {
    StringBuffer text = null;
    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        if (text == null) { text = new StringBuffer(); }
        text.append(n.getNodeValue());
      }
    }
    return (text == null ? null : text.toString());
  }

  /**
   * @return the parent of the element, or null if the parent is not an element
   */
  public static Element getParentElement(Element el) {
    Node parent = el.getParentNode();
    return (parent instanceof Element ? (Element)parent : null);
  }

  public static void addText(Element el, String text) {
    el.appendChild(el.getOwnerDocument().createTextNode(text));
  }

  /**
   * Add a new element under the parent; under a Document it becomes the document element
   */
  public static Element addElement(Node parent, String tag) {
    Document doc = (parent instanceof Document ? (Document)parent : parent.getOwnerDocument());
    Element el = doc.createElement(tag);
    parent.appendChild(el);
    return el;
  }

  public static void outputXML(Document doc, OutputStream out) throws Exception {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.transform(new DOMSource(doc), new StreamResult(out));
  }
}
