package solsario.adm.dimensions.cmds.relatable;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

/**
 * Answers Relatable.QueryParent: the id of the first object of the class
 * -CmdArguments.SecAdmObjectClass (and the filter) that the object is related to as a child, or
 * null. The arguments are those of QueryRelsCmd.
 */
public class QueryParentCmd extends QueryRelsCmd
{
	public QueryParentCmd()
		throws AttrException
	{
		setAlias("Relatable.QueryParent");
	}

	/**
	 * @return the AdmBaseId of the parent, or null
	 */
	public Object execute()
		throws DBIOException, DimBaseException, AdmException
	{
		List parents = (List)super.execute();
		return parents.size() > 0 ? parents.get(0) : null;
	}

	/**
	 * Queries the parents instead of the children
	 */
	protected List internalExecute(AdmObject admObj, Class secClass, boolean queryChildren, FilterImpl filter, boolean relationships, boolean isDefault, boolean count, boolean isSecClassUidObj)
		throws DBIOException, DimBaseException, AdmException
	{
		return super.internalExecute(admObj, secClass, false, filter, relationships, isDefault, count, isSecClassUidObj);
	}
}
