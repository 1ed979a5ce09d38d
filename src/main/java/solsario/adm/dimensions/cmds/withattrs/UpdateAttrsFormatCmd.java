/*
 * Updates a Format object's description, format type, MIME type and compression attributes by
 * rerunning the create command in update mode. validateAttr rejects any target object that is not
 * a Format. internalPreExecute then collects the four requested attribute names into a set through
 * updateAttrSet. When that set is non-empty, updateFormatAttrs reads the new values and passes
 * them, with the object's id, to the "Creatable.Create" command with the update flag set. The name
 * list is copied first, so the caller's list is left untouched.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Format;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class UpdateAttrsFormatCmd extends UpdateAttrsCmd {
	/**
	 * Cached Format class, loaded through classForName the first time updateFormatAttrs needs it.
	 */
	static Class formatClass;
	
  public UpdateAttrsFormatCmd() throws AttrException
  {
	super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
	 throws AttrException {
	super.validateAttr(name, attrDef, attrValue);

    if (name.equals("-CmdArguments.AdmObject") &&
	  !(attrValue instanceof Format))
	{
	  throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
	}
  }

  protected List/*<String>*/ internalPreExecute(AdmObject admObj, List/*<String>*/ origAttrNames)
	 throws DBIOException, DimBaseException, AdmException {
	List/*<String>*/ attrNames = new ArrayList(origAttrNames);

    // The first call starts from null and each later call takes the set built so far, so a null or
    // empty result means none of the four names were requested.
    Set/*<Integer>*/ attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.description");
	attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.format_type");
	attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.mime_type");
	attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.format_compression");
	if (attrSet == null || attrSet.isEmpty())
	  return attrNames; // nothing to update

	updateFormatAttrs(admObj, attrSet);

	return attrNames;
  }

  private void updateFormatAttrs(AdmObject admObj, Set/*<Integer>*/ attrSet)
	 throws DBIOException, DimBaseException, AdmException {
	// Get the new values from the object
	String description = (String)getAttrValue(admObj, "-AdmAttrNames.description", attrSet);
	String formatType = (String)getAttrValue(admObj, "-AdmAttrNames.format_type", attrSet);
	String mimeType = (String)getAttrValue(admObj, "-AdmAttrNames.mime_type", attrSet);
    String compression_level = (String) getAttrValue(admObj, "-AdmAttrNames.format_compression", attrSet);
	// An empty MIME type is replaced by the generic binary type, while a null one stays null.
	if (mimeType != null && mimeType.length() == 0)
	  mimeType = "application/octet-stream";

	Cmd cmd = AdmCmd.getCmd("Creatable.Create", formatClass == null ? (formatClass = classForName("solsario.adm.dimensions.objects.Format")) : formatClass);
    cmd.setAttrValue("-AdmAttrNames.id", admObj.getId());
	cmd.setAttrValue("-AdmAttrNames.description", description);
	cmd.setAttrValue("-AdmAttrNames.format_type", formatType);
    cmd.setAttrValue("-AdmAttrNames.mime_type", mimeType);
    cmd.setAttrValue("-AdmAttrNames.format_compression", compression_level);
	cmd.setAttrValue("-CmdArguments.update", Boolean.TRUE);
    cmd.execute();
  }

/**
 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lookup can sit
 * inside an expression without a try block.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
