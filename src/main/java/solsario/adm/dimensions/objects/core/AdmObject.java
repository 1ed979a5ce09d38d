package solsario.adm.dimensions.objects.core;

import java.util.List;

import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;

/**
 * An administered object: an id (spec or uid) and a bag of named attributes.
 * Implemented by solsario.adm.dimensions.objects.AdmObjectImpl.
 */
public interface AdmObject {
  public AdmBaseId getAdmBaseId() throws AdmObjectException;
  public AdmSpec getAdmSpec() throws AdmObjectException;
  public String getId() throws AdmObjectException;
  public String getDisplayId() throws AdmObjectException;
  /** @return a short name of the object's class, for display */
  public String getShortClassName();

  public Object getAttrValue(String name) throws AdmObjectException;
  /** A null value removes the attribute. */
  public void setAttrValue(String name, Object value) throws AdmObjectException;
  public void addToListAttr(String name, Object value) throws AdmObjectException;
  public void addToListAttrUnique(String name, Object value) throws AdmObjectException;

  public AttrDef getAttrDef(String name) throws AdmObjectException;
  public List getAllAttrDefs();
}
