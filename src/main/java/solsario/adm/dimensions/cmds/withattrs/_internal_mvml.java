/*
 * Turns a multi-view's MVML text into its list of views. The text in -AdmAttrNames.data is parsed
 * by a SAX parser with an MvmlParser as the handler. The views that parser collects are stored on
 * the object as multiview_views and also returned. validateAttr limits the object to MultiView.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.MultiView;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Reads the MVML of a multi-view (its -AdmAttrNames.data) and sets -AdmAttrNames.multiview_views
 * to the persistent reports it names. Without data the views stay unset.
 */
public class _internal_mvml extends AdmCmd {

  public _internal_mvml() throws AttrException {
    super();
    setAlias("_internal_mvml");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass)));
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // Null fails instanceof, so a missing object is rejected as well.
    if (name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof MultiView)) {
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    }
  }

  /**
   * @return the views, or null without data
   */
  public Object execute() throws AdmException {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    String data = (String)admObj.getAttrValue("-AdmAttrNames.data");
    // Without data, multiview_views keeps whatever value it had.
    if (data == null) {
      return null;
    }
    // The parser is the SAX handler, and it collects the views while the document is read.
    MvmlParser parser = new MvmlParser();
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // External entities and the external DTD are switched off, so parsing uses only the given
      // string.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(new InputSource(new StringReader(data)), parser);
    } catch (Exception e) {
      throw new AdmException(e);
    }
    List views = parser.getMvmlViews();
    // The same list object is stored on the multi-view and returned to the caller.
    admObj.setAttrValue("-AdmAttrNames.multiview_views", views);
    return views;
  }

  static Class admObjectClass;

  // Resolves a class by name, turning a missing class into a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
