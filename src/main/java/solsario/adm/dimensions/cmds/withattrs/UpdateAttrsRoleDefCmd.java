/*
 * Updates a role definition's description in rm_roles and commits, for users with ADMIN_ROLEMAN.
 * internalPreExecute removes roledef_desc from the list it returns once that update is done.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsRoleDefCmd extends UpdateAttrsCmd {
	/**
	 * Creates a new UpdateAttrsRoleDefCmd object.
	 * 
	 * @throws AttrException
	 */
	public UpdateAttrsRoleDefCmd() throws AttrException {
		super();
	}

	public void validateAttr(String name, AttrDef attrDef, Object attrValue)
			throws AttrException {
		super.validateAttr(name, attrDef, attrValue);
		if (name.equals("-CmdArguments.AdmObject")
				&& !(attrValue instanceof RoleDefinition))
			throw new AttrException("Error: Object type is not supported!",
					attrDef, attrValue);
	}

	protected List internalPreExecute(AdmObject admObj, List origAttrNames)
			throws DBIOException, DimBaseException, AdmException {
		List attrNames = new ArrayList(origAttrNames);
		// The privilege is checked and the update run only when roledef_desc is requested; other
		// names pass through untouched.
		if (attrNames.contains("-AdmAttrNames.roledef_desc")) {
			attrNames.remove("-AdmAttrNames.roledef_desc");
			updateRoleDefAttrs(admObj);
		}
		return attrNames;
	}

	private void updateRoleDefAttrs(AdmObject admObj) throws DBIOException,
			DimBaseException, AdmException {
		String description = (String) admObj
				.getAttrValue("-AdmAttrNames.roledef_desc");
		String role = (String) admObj.getAttrValue("-AdmAttrNames.id");

		if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_ROLEMAN"))
			throw new DimNoPrivilegeException("ADMIN_ROLEMAN");

		// A requested but null description is rejected rather than written.
		if (description == null)
			throw new DimInvalidAttributeException(
					"Must specify role attributes to be updated");

		DBIO query = new DBIO(
				"UPDATE rm_roles SET role_desc=:I2 WHERE role=:I1");
		query.bindInput(role);
		// :I1 takes the role and :I2 the description, which is bound with an explicit String type.
		query.bindInput(description, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
		// Zero updated rows means no role matched, so the error is raised before commit.
		if (query.write() == 0)
			throw new DimInvalidAttributeException(
					"Failed to update role definition attributes");

		query.commit();
	}

    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError;
     * stringClass caches its result.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class stringClass;
}
