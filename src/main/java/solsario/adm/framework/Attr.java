package solsario.adm.framework;

/**
 * An attribute value that knows its definition
 */
public interface Attr {
  public AttrDef getAttrDef();
}
