package solsario.adm.dimensions.cmds.relatable;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

/**
 * Answers Relatable.QueryChild: the id of the first child of the object of the class
 * -CmdArguments.SecAdmObjectClass (and the filter), or null. The arguments are those of
 * QueryRelsCmd.
 */
public class QueryChildCmd extends QueryRelsCmd
{
	public QueryChildCmd()
		throws AttrException
	{
		setAlias("Relatable.QueryChild");
	}

	/**
	 * @return the AdmBaseId of the child, or null
	 */
	public Object execute()
		throws DBIOException, DimBaseException, AdmException
	{
		List children = (List)super.execute();
		return children.size() > 0 ? children.get(0) : null;
	}
}
