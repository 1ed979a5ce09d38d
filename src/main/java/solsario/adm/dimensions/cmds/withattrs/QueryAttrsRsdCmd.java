package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Rsd;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Query-attributes command for Rsd objects that resolves the object spec and object uid with its
 * own SQL against pcms_node_config.
 */
public class QueryAttrsRsdCmd extends QueryAttrsCmd
{

    public QueryAttrsRsdCmd() throws AttrException
    {
    }

    public void validateAttr(String name, AttrDef attrDef,
        Object attrValue) throws AttrException
    {
        super.validateAttr(name, attrDef, attrValue);

        if (name.equals("-CmdArguments.AdmObject") && attrValue != null)
        {
            if ( !(attrValue instanceof Rsd) )
            {
                throw new AttrException(
                    "Error: Object type is not supported!", attrDef, attrValue);
            }
        }
    }


    /**
     * default implementation
     * @throws DBIOException
     * @throws DimBaseException
     * @throws AdmException
     */
    protected List internalPreExecute( AdmObject admObj,
        Filter filter,
        List origAttrNames,
        boolean removeAttrs)
        throws DBIOException, DimBaseException, AdmException
    {
        List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);

        //
        // The object spec and object uid attributes handling.
        //
        if ( attrNames.contains("-AdmAttrNames.object_spec") )
        {
            // The spec query runs whether or not the name is removed; removeAttrs only decides
            // whether the name stays in the returned list.
            if ( removeAttrs )
            {
                attrNames.remove("-AdmAttrNames.object_spec");
            }
            queryAdmSpec(admObj, getSpecSQL(), true);
        }
        if ( attrNames.contains("-AdmAttrNames.object_uid") )
        {
            if ( removeAttrs )
            {
                attrNames.remove("-AdmAttrNames.object_uid");
            }
            // The uid lookup keys on the object's "-AdmAttrNames.id" value, so that attribute must
            // already be set when object_uid is requested.
            queryAdmUid(admObj, getUidSQL(admObj));
        }

        return attrNames;
    }

    /**
     * Provides the SQL statements to query the object spec from the database.
     * The SQL statement is a parameterized SQL query.
     *
     * @return  A String containing the SQL statement.
     */
    private String getSpecSQL()
    {
        StringBuffer buff = new StringBuffer();

        //  SELECT Clause
        buff.append("SELECT obj_id FROM pcms_node_config ");

        //  WHERE Clause; the uid is the input parameter to this SQL and
        //  the index I1 is a reserved parameter substitute token for
        //  underlying Dim framework.
        buff.append("WHERE obj_uid = :I1");

        return buff.toString();
    }

    /**
     * Provides the SQL statements to query the object uid from the database.
     *
     * @exception   DBIOException
     * @exception   DimBaseException
     * @exception   AdmException
     * @param       admObj  The AdmObject being queried.
     * @return  A String containing the SQL statement.
	 */
    private String getUidSQL(AdmObject admObj)
        throws DBIOException, DimBaseException, AdmException
    {
        // Unlike getSpecSQL, which binds the uid through :I1, this embeds the escaped id as a
        // quoted literal.
        StringBuffer buff = new StringBuffer();

        //  SELECT Clause
        buff.append("SELECT obj_uid FROM pcms_node_config ");

        //  WHERE Clause
        buff.append("WHERE obj_id = '");

        //  Its a simple spec query and uses spec as the search key.
        buff.append( Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")) );
        buff.append("'");

        return buff.toString();
    }

}
