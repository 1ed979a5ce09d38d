package solsario.adm.dimensions.cmds;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.objects.collections.AdmObjectListImpl;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmSpecTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidTwin;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AbstractCmd;
import solsario.adm.framework.Cmd;

/**
 * Helpers of the commands: objects built from their ids, and attribute values read through
 * the command WithAttrs.Query when the object does not hold them yet.
 */
public abstract class AdmHelperCmd extends AbstractCmd {

  /**
   * @return the value of the attribute, queried when the object does not hold it
   */
  public static Object getAttributeValue(AdmObject admObj, String attrName) throws AdmException {
    return getAttributeValue(admObj, attrName, false);
  }

  /**
   * @param forceQuery query the value even when the object holds one
   */
  public static Object getAttributeValue(AdmObject admObj, String attrName, boolean forceQuery) throws AdmException {
    if (forceQuery || admObj.getAttrValue(attrName) == null) {
      queryAttrs(admObj, null, attrName);
    }
    return admObj.getAttrValue(attrName);
  }

  /**
   * @return the values of the attributes in the order asked; those the object does not hold
   * are queried in one command
   */
  public static List getAttributeValues(AdmObject admObj, List attrNames) throws AdmException {
    List missing = new Vector();
    for (int i = 0; i < attrNames.size(); i++) {
      if (admObj.getAttrValue((String)attrNames.get(i)) == null) {
        missing.add(attrNames.get(i));
      }
    }
    if (missing.size() > 0) {
      queryAttrs(admObj, null, missing);
    }
    List ret = new Vector();
    for (int i = 0; i < attrNames.size(); i++) {
      ret.add(admObj.getAttrValue((String)attrNames.get(i)));
    }
    return ret;
  }

  /**
   * @return a new object of the id's class, identified by the id; nothing is queried
   */
  public static AdmObject getObject(AdmBaseId id) throws AdmException {
    try {
      return (AdmObject)id.getObjType().getConstructor(new Class[] {AdmBaseId.class}).newInstance(new Object[] {id});
    } catch (Exception e) {
      throw new AdmException(e);
    }
  }

  /** The object with the attributes queried */
  public static AdmObject getObject(AdmBaseId id, List attrNames) throws AdmException {
    AdmObject admObj = getObject(id);
    queryAttrs(admObj, null, attrNames);
    return admObj;
  }

  public static AdmObject getObject(AdmBaseId id, String attrName) throws AdmException {
    AdmObject admObj = getObject(id);
    queryAttrs(admObj, null, attrName);
    return admObj;
  }

  public static List getObjects(List ids) throws AdmException {
    List ret = new Vector();
    for (int i = 0; i < ids.size(); i++) {
      ret.add(getObject((AdmBaseId)ids.get(i)));
    }
    return ret;
  }

  /** The objects with the attributes queried for all of them in one command */
  public static List getObjects(List ids, List attrNames) throws AdmException {
    List ret = getObjects(ids);
    if (ret.size() > 0) {
      queryAttrs((AdmObject)ret.get(0), ret, attrNames);
    }
    return ret;
  }

  /**
   * Query attributes with WithAttrs.Query, for one object or for a list of them
   */
  private static void queryAttrs(AdmObject admObj, List admObjs, Object attrNames) throws AdmException {
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", admObj);
    if (admObjs != null) {
      cmd.setAttrValue("-CmdArguments.AdmObject", null);
      cmd.setAttrValue("-CmdArguments.AdmObjectList", new AdmObjectListImpl(admObjs));
    }
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    cmd.execute();
  }

  public static AdmBaseId newAdmBaseId(String spec, Class objType) {
    return new AdmSpec(spec, objType);
  }

  public static AdmBaseId newAdmBaseId(long uid, Class objType) {
    return new AdmUid(uid, objType);
  }

  public static AdmBaseId newAdmBaseId(String spec, Class objType, AdmBaseId scope) {
    return new AdmSpec(spec, objType, scope);
  }

  public static AdmBaseId newAdmBaseId(long uid, Class objType, AdmBaseId scope) {
    return new AdmUid(uid, objType, scope);
  }

  /**
   * @param twin the uid of the same object, or null
   * @return a spec that carries its uid
   */
  public static AdmBaseId newAdmBaseId(String spec, Class objType, AdmBaseId scope, AdmBaseId twin) {
    AdmSpecTwin ret = new AdmSpecTwin(spec, objType, scope);
    ret.setTwin((AdmUid)twin);
    return ret;
  }

  /**
   * @param twin the spec of the same object, or null
   * @return a uid that carries its spec
   */
  public static AdmBaseId newAdmBaseId(long uid, Class objType, AdmBaseId scope, AdmBaseId twin) {
    AdmUidTwin ret = new AdmUidTwin(uid, objType, scope);
    ret.setTwin((AdmSpec)twin);
    return ret;
  }
}
