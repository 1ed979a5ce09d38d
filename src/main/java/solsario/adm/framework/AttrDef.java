package solsario.adm.framework;

import java.util.List;

/**
 * Definition of an attribute: name, default value, type and valid values
 */
public interface AttrDef {
  public String getName();
  public Object getDefaultValue();
  public Class getClassType();
  public List getValidSet();
  public void addValidSetValue(Object value);
  public boolean doesValidSetContain(Object value);
  public String getHelpMsg();
  public String getDesc();
  public long getMaxLength();
  public boolean isUpdatable();
}
