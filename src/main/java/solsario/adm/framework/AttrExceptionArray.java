package solsario.adm.framework;

import java.util.List;
import java.util.Vector;

/**
 * Collects the failures of several attributes, as validateAllAttrs reports them
 */
public class AttrExceptionArray extends AttrException {
  private List _exceptions = new Vector();

  public AttrExceptionArray(String msg) {
    super(msg);
  }

  public void add(AttrException e) { _exceptions.add(e); }
  public List getExceptions() { return _exceptions; }
}
