/*
 * Holds the details of one password-guarded operation, filled in one by one through setters that
 * make no checks; an unset _typeUid or _attrNo reads as 0, and every other field reads as null.
 */
package solsario.adm.dimensions.system;

/**
 * Describes the operation that asks for a password: what is deleted, renamed or updated
 */
public class PasswordAuthPointParam {
  /**
   * Fixed by the constructor; there is no setter.
   */
  private String _operation;
  private String _lifecycleId;
  private long _typeUid;
  private int _attrNo;
  /**
   * A Boolean rather than a boolean, so getSensitive returns null until setSensitive is called.
   */
  private Boolean _sensitive;
  private String _status;
  private String _newStatus;

  /** @param operation "DELETE", "RENAME" or "UPDATE" */
  public PasswordAuthPointParam(String operation) { _operation = operation; }

  public String getOperation() { return _operation; }
  public void setLifecycleId(String lifecycleId) { _lifecycleId = lifecycleId; }
  public String getLifecycleId() { return _lifecycleId; }
  public void setTypeUid(long typeUid) { _typeUid = typeUid; }
  public long getTypeUid() { return _typeUid; }
  public void setAttrNo(int attrNo) { _attrNo = attrNo; }
  public int getAttrNo() { return _attrNo; }
  public void setSensitive(Boolean sensitive) { _sensitive = sensitive; }
  public Boolean getSensitive() { return _sensitive; }
  public void setStatus(String status) { _status = status; }
  public String getStatus() { return _status; }
  public void setNewStatus(String newStatus) { _newStatus = newStatus; }
  public String getNewStatus() { return _newStatus; }
}
