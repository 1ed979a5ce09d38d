package solsario.adm.framework;

/**
 * Base of the services: keeps the FML processor that reads their files
 */
public abstract class AbstractService implements Service {
  private FMLProcessorImpl _fmlProcessor = null;

  public void onContained(ServiceContainer parent) throws ServiceException, Exception { }

  /** @return the processor, or null if there is none */
  public FMLProcessorImpl getFMLProcessor() { return _fmlProcessor; }
  public void setFMLProcessor(FMLProcessorImpl fmlProcessor) { _fmlProcessor = fmlProcessor; }
}
