package solsario.adm.framework;

/**
 * Names the FML tag that serializes an object
 */
public interface FMLTagDiscovery {
  public String discoverTag(Object object);
}
