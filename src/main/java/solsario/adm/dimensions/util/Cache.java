package solsario.adm.dimensions.util;

import java.util.Hashtable;

/**
 * A session's cache of results (e.g. role checks), by key. An entry lives for
 * Options.getCacheTimeout() seconds after it is put.
 */
public class Cache {
  private Hashtable _values = new Hashtable();
  private Hashtable _expires = new Hashtable();

  public synchronized void put(Object key, Object value) {
    _values.put(key, value);
    _expires.put(key, Long.valueOf(System.currentTimeMillis() + Options.getCacheTimeout() * 1000L));
  }

  /**
   * Whether key has an entry that has not expired; an expired one is dropped.
   */
  public synchronized boolean contains(Object key) {
    Long expires = (Long) _expires.get(key);
    if (expires == null)
      return false;
    if (System.currentTimeMillis() < expires.longValue())
      return true;
    _values.remove(key);
    _expires.remove(key);
    return false;
  }

  /**
   * @return the value of a live entry, else null
   */
  public synchronized Object get(Object key) {
    return contains(key) ? _values.get(key) : null;
  }
}
