/*
 * Handles the Item-specific attributes of an attribute update before the generic update runs.
 * internalPreExecute works on a copy of the requested names. Description and format are removed
 * from it, and their values are passed to the command returned by initUserAttrsCmd.
 * checkout_full_path is removed and written straight to the item_exports table. The returned list
 * holds only the names not handled here.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsItemCmd extends UpdateAttrsCmd {
	/**
	 * Cached WorkSet class, loaded through classForName the first time a scope is compared.
	 */
	static Class workSetClass;
	
  public UpdateAttrsItemCmd() throws AttrException
  {
	super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
	 throws AttrException {
	super.validateAttr(name, attrDef, attrValue);

    if (name.equals("-CmdArguments.AdmObject") &&
	  !(attrValue instanceof Item))
	{
	  throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
	}
  }

  protected List/*<String>*/ internalPreExecute(AdmObject admObj, List/*<String>*/ origAttrNames)
	 throws DBIOException, DimBaseException, AdmException {
	// Copying keeps the caller's list unchanged while handled names are removed.
	List/*<String>*/ attrNames = new Vector(origAttrNames);

	if (attrNames.contains("-AdmAttrNames.description"))
	  {
        attrNames.remove("-AdmAttrNames.description");
		initUserAttrsCmd(admObj).setAttrValue("-AdmAttrNames.description",
                                  admObj.getAttrValue("-AdmAttrNames.description"));
	  }
	if (attrNames.contains("-AdmAttrNames.format"))
	  {
		attrNames.remove("-AdmAttrNames.format");
		initUserAttrsCmd(admObj).setAttrValue("-AdmAttrNames.format",
                                  admObj.getAttrValue("-AdmAttrNames.format"));
	  }
    if (attrNames.contains("-AdmAttrNames.checkout_full_path"))
	  {
		// update checkout full path in the extraction cache
		AdmUid wsetUid = DimSystem.getSystem().getSessionBean().getWorkSetUid(); // default
				
		// The scope replaces the session workset only when the object has an object uid and its
		// scope is an AdmUid whose type is WorkSet. Any other scope keeps the default.
		if (admObj.getAttrValue("-AdmAttrNames.object_uid") != null &&
			admObj.getAdmBaseId().getScope() != null &&
			admObj.getAdmBaseId().getScope() instanceof AdmUid &&
			admObj.getAdmBaseId().getScope().getObjType() == (workSetClass == null ? (workSetClass = classForName("solsario.adm.dimensions.objects.WorkSet")) : workSetClass))
		  // the item was extracted into a workset other than the session workset
		  wsetUid = (AdmUid)admObj.getAdmBaseId().getScope(); // update this workset's extraction cache

		attrNames.remove("-AdmAttrNames.checkout_full_path");
		DBIO query = new DBIO("UPDATE item_exports SET user_filename=:I1 WHERE obj_uid=:I2 AND workset_uid=:I3");
		query.bindInput(admObj.getAttrValue("-AdmAttrNames.checkout_full_path"));
		query.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
		query.bindInput(wsetUid.getUid());
		// Zero rows updated means no export row exists for this item in that workset, so the path
		// cannot be stored.
		if (query.write() == 0)
		  throw new DimInvalidAttributeException("Cannot update CHECKOUT_FULL_PATH on an item that isn't extracted");
        // The commit runs only after a write that changed rows; the exception above skips it.
        query.commit();
	  }
	return attrNames;
  }

  /**
   * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError.
   */
  static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
