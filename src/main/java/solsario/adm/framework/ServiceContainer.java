package solsario.adm.framework;

/**
 * Holds services by alias
 */
public interface ServiceContainer {
  public Service getService(String alias);
}
