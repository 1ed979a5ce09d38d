package solsario.adm.framework;

import org.w3c.dom.Element;

/**
 * Told of each command class that becomes available
 */
public interface CmdListener {
  public void cmdAvailable(Object source, Class cmdClass, Element element);
}
