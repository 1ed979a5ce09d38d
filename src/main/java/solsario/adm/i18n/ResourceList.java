package solsario.adm.i18n;

import java.util.Vector;

/**
 * List of named objects, such as the resource bundles loaded by I18n. A name may carry a null
 * object, which records that loading it failed.
 */
public class ResourceList {
  private Vector _names = new Vector();
  private Vector _objs = new Vector();

  public ResourceList() { }

  /** @return the index of the name, or -1 */
  public synchronized int indexOf(String name) { return _names.indexOf(name); }

  public synchronized void addStrWithObj(String name, Object obj) {
    _names.add(name);
    _objs.add(obj);
  }

  public synchronized Object getObj(int index) { return _objs.get(index); }
}
