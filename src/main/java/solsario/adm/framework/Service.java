package solsario.adm.framework;

/**
 * A service, known in its container by its alias
 */
public interface Service {
  public String getAlias();
  public void onContained(ServiceContainer parent) throws ServiceException, Exception;
}
