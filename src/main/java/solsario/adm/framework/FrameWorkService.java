package solsario.adm.framework;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * A service container fed by an FML application: each bean that is a Service is registered under
 * its alias and told of its container. Services not found here are looked up in the parent.
 */
public class FrameWorkService extends AbstractService implements ServiceContainer, FMLListener {
  private ServiceContainer _parent = null;
  private Hashtable _services = new Hashtable();

  public FrameWorkService() { }
  public FrameWorkService(ServiceContainer parent) { _parent = parent; }

  public String getAlias() { return getClass().getName(); }

  public Service getService(String alias) {
    Service service = (Service)_services.get(alias);
    if (service == null && _parent != null) { service = _parent.getService(alias); }
    return service;
  }

  public void addService(Service service) throws ServiceException, Exception {
    _services.put(service.getAlias(), service);
    service.onContained(this);
  }

  /** Call back for the beans of the FML application */
  public void onProcessedBean(Element element, Object bean) throws ServiceException, Exception {
    if (bean instanceof Service) { addService((Service)bean); }
  }
}
