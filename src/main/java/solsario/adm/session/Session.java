package solsario.adm.session;

import com.serena.dmnet.LCNetClnt;

/**
 * A session with the server: its connection, and whether it is logged out or expired
 */
public abstract class Session {
  /** true until a login succeeds, and again after logout */
  private boolean m_isLoggedOut = true;
  /** true once the connection failed and the session can no longer be used */
  private boolean m_isExpired = false;

  /** @return the connection to the server, or null before a login */
  public abstract LCNetClnt getConnection();

  public boolean isLoggedOut() { return m_isLoggedOut; }
  protected void setIsLoggedOut(boolean isLoggedOut) { m_isLoggedOut = isLoggedOut; }

  public boolean isExpired() { return m_isExpired; }
  protected void setIsExpired() { m_isExpired = true; }
}
