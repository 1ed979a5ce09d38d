package solsario.adm.framework;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import solsario.adm.exception.AdmException;

/**
 * Runs the commands of FML messages with the CmdFactory of its container. A command's result is
 * kept under the name given by its 'put' attribute, which a later &lt;get&gt; argument reads, and
 * is listed in $orderedResults, with the put names in $orderedAttrNames and the element tags in
 * $orderedTagNames, unless the command carries &lt;hideResults&gt;true&lt;/hideResults&gt;.
 */
public class FrameWorkMessaging extends FrameWorkService {
  private AttrContainerImpl _attrs = new AttrContainerImpl();

  public FrameWorkMessaging(ServiceContainer parent) throws AttrException {
    super(parent);
    _attrs.setAttrValue("$orderedResults", new Vector());
    _attrs.setAttrValue("$orderedAttrNames", new Vector());
    _attrs.setAttrValue("$orderedTagNames", new Vector());
  }

  public Object getAttrValue(String name) throws AttrException { return _attrs.getAttrValue(name); }

  /** Call back for each &lt;cmd&gt; message: kids alternate argument element and value */
  public void onProcessedCmd(Element element, Object kids) throws AdmException {
    Cmd cmd = ((CmdFactory)getService(CmdFactory.class.getName())).getCmd(element.getAttribute("alias"));
    if (cmd == null) { throw new AdmException("Unknown command " + element.getAttribute("alias")); }

    boolean hideResults = false;
    List args = (List)kids;
    for (int i = 0; i + 1 < args.size(); i += 2) {
      Element argEl = (Element)args.get(i);
      Object value = args.get(i + 1);
      if (argEl.getTagName().equals("hideResults")) {
        hideResults = ((Boolean)value).booleanValue();
        continue;
      }
      if (argEl.getTagName().equals("get")) { value = getAttrValue((String)value); }
      cmd.setAttrValue(argEl.getAttribute("name"), value);
    }

    Object result = cmd.execute();
    String put = element.getAttribute("put");
    if (put.length() > 0) { _attrs.setAttrValue(put, result); }
    if (! hideResults) {
      ((List)getAttrValue("$orderedResults")).add(result);
      ((List)getAttrValue("$orderedAttrNames")).add(put);
      ((List)getAttrValue("$orderedTagNames")).add(element.getTagName());
    }
  }
}
