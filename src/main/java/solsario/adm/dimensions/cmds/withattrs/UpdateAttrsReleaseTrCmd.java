/*
 * Changes the subdirectory stored for a release template rule. internalPreExecute returns at once
 * when reltr_subdir was not requested. Otherwise it reads the rule's identifying attributes,
 * refuses to touch a template that has already produced releases, and checks the ADMIN_TEMPLATEMAN
 * privilege. It then fits the new value to DM_L_RELEASE_SUB_DIR and has the internal
 * release-template-rule validation command check it in update mode. Only after that does it write
 * the release_template row and commit.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ReleaseTemplateRule;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/**
 * UpdateAttrsReleaseTrCmd class which updates the release
 * template rule subdirectory.
 *
 */
public class UpdateAttrsReleaseTrCmd extends UpdateAttrsCmd {

	public UpdateAttrsReleaseTrCmd() throws AttrException {
	}

	public void validateAttr(String attrName, AttrDef def, Object value) throws AttrException {
		super.validateAttr(attrName, def, value);
		if (attrName.equals("-CmdArguments.AdmObject") && !(value instanceof ReleaseTemplateRule))
			throw new AttrException("Error: Object type is not supported!" , def, value);	
	}

	protected List internalPreExecute(AdmObject admObj, List attrNames_orig) throws DBIOException, DimBaseException, AdmException {
		List attrNames = new ArrayList(attrNames_orig);
		String _subDir;
		Cmd cmd;
	
		Set attrSet = null;
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.reltr_subdir");
		if (attrSet == null || attrSet.isEmpty())
			return attrNames;
	
		final String templateId = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.template_id");
		final String partId = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
		final String variant = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.variant");
		final String typeName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_name");
		final String itemTypeGrpName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.reltr_itemtypegrp");
		// The in-use check runs before the privilege check, so an in-use template reports
		// DimInUseException even to users without the privilege.
		if (DoesExistHelper.releaseTemplateIsInUse(templateId))
			throw new DimInUseException("Error: " + "Release Template " + templateId + " has been used to create releases - it cannot be modified." );
		if(!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_TEMPLATEMAN"))
			throw new DimNoPrivilegeException("ADMIN_TEMPLATEMAN");

		// The requested value passes through StringUtils.adjustValue with the subdirectory length
		// limit before it is used anywhere.
		final String subDir = StringUtils.adjustValue((String) getAttrValue(admObj, "-AdmAttrNames.reltr_subdir", attrSet), AdmDmLengths.DM_L_RELEASE_SUB_DIR, false);

		// The fallback to the stored subdirectory applies only to validation; the UPDATE below
		// binds subDir itself.
		_subDir = subDir;
		if (_subDir==null)
			_subDir = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.reltr_subdir");
	
		//validate subdir
		cmd = AdmCmd.getCmd("_internal_validate_release_template_rule");
		cmd.setAttrValue("-AdmAttrNames.template_id", templateId);
		cmd.setAttrValue("-AdmAttrNames.id", partId);
		cmd.setAttrValue("-AdmAttrNames.variant", variant);
		// An item type group takes precedence: the type name is sent to validation only when the
		// rule has no group.
		if ( itemTypeGrpName == null)
			cmd.setAttrValue("-AdmAttrNames.reltr_itemtype", typeName);
		else
			cmd.setAttrValue("-AdmAttrNames.reltr_itemtypegrp", itemTypeGrpName);
		cmd.setAttrValue("-AdmAttrNames.reltr_subdir", _subDir);
		// The update flag makes validation run in update mode rather than creation mode.
		cmd.setAttrValue("-CmdArguments.update", Boolean.TRUE);
		cmd.execute();
	
		// store the new subdirectory; a rule without a variant is matched by variant IS NULL
		DBIO query = (variant == null)
			? new DBIO("UPDATE release_template SET sub_dir = :I1 WHERE template_id = :I2 AND part_id = :I3 AND variant IS NULL AND item_type = :I4")
			: new DBIO(1302);
		// The subdirectory is bound first with an explicit String type, resolved lazily through
		// classForName.
		query.bindInput(subDir, (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
		query.bindInput(templateId);
		query.bindInput(partId);
		// The variant is bound only when present, because the inline statement has no variant
		// marker. This keeps the later inputs aligned with :I4.
		if (variant != null)
			query.bindInput(variant);
		// The type name is bound as item_type in both statements, even for a rule validated by
		// item type group.
		query.bindInput(typeName);
		query.write();
		query.commit();
		return attrNames;
	}   

	static Class stringClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so the lazy stringClass lookup needs
	 * no checked-exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
