/*
 * Queries attributes of an AttributeLovDefinition, whose data sits in the valid_set_defs and
 * valid_set_values tables, on top of the QueryAttrsCmd flow. internalPreExecute resolves
 * object_spec and object_uid with its own SQL. internalPostExecute loads the valid set values into
 * an eight-column grid stored on the object, then hands the remaining names to the superclass. The
 * three private builders supply the SQL text.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.AttributeLovDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.EightListGrid;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.Grid;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsAttrLovDefCmd extends QueryAttrsCmd
{
    protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
        throws DBIOException, DimBaseException, AdmException {
			// When removeAttrs is set, the object_spec and object_uid names are taken out of the
			// returned list because they are resolved here. The queries run whether or not
			// removeAttrs is set.
			List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
			if(attrNames.contains("-AdmAttrNames.object_spec"))
			{
			    if(removeAttrs)
			    	attrNames.remove("-AdmAttrNames.object_spec");
			    // getSpecSQL takes the uid as bind variable :I1 and returns product_id and vs_name
			    // joined by a colon.
			    queryAdmSpec(admObj, getSpecSQL(), true);
			}
			if(attrNames.contains("-AdmAttrNames.object_uid"))
			{
			    if(removeAttrs)
			    	attrNames.remove("-AdmAttrNames.object_uid");
			    // getUidSQL finds the uid from the object's product_name and id attributes, so
			    // both must be set on the object.
			    queryAdmUid(admObj, getUidSQL(admObj));
			}
			return attrNames;
    }


	public QueryAttrsAttrLovDefCmd() throws AttrException {
	}
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject"))
        {
            // Null passes this check; any other value must be an AttributeLovDefinition.
            if(attrValue != null && !(attrValue instanceof AttributeLovDefinition))
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
    }
    protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException
    {
        int i = 0;
        String val = null;
		// Works on a Vector copy, so removing the handled name leaves origAttrNames unchanged.
		List attrNames = new Vector(origAttrNames);
        Grid grid = null;
		
		if(attrNames.contains("-AdmAttrNames.attrlovdef_valid_set_values"))
		{
			// Only this one name is handled here; every other name reaches the superclass
			// unchanged.
			grid = new EightListGrid();
	        attrNames.remove("-AdmAttrNames.attrlovdef_valid_set_values");
	        admObj.setAttrValue("-AdmAttrNames.attrlovdef_valid_set_values", grid);
	        DBIO dbio = new DBIO(getDetailsSQL());
	        // The object's uid fills :I1, and the cast requires the object to be an AdmUidObject.
	        dbio.bindInput(((AdmUidObject)admObj).getAdmUid().getUid());
	        // Each result row read gets the next index i. SQL columns 1 to 8 go to grid indexes 0
	        // to 7, and a null column is stored as an empty string. The ninth column,
	        // display_order, only orders the rows and is not stored. With three rows, i runs 0, 1,
	        // 2.
	        for(dbio.readStart(); dbio.read();)
	        {
	            val = dbio.getString(1);
	            if(val == null)
	                val = "";
	            grid.set(0, i, val);
	            val = dbio.getString(2);
	            if(val == null)
	                val = "";
	            grid.set(1, i, val);
	            val = dbio.getString(3);
	            if(val == null)
	                val = "";
	            grid.set(2, i, val);
	            val = dbio.getString(4);
	            if(val == null)
	                val = "";
	            grid.set(3, i, val);
	            val = dbio.getString(5);
	            if(val == null)
	                val = "";
	            grid.set(4, i, val);
	            val = dbio.getString(6);
	            if(val == null)
	                val = "";
	            grid.set(5, i, val);
	            val = dbio.getString(7);
	            if(val == null)
	                val = "";
	            grid.set(6, i, val);
	            val = dbio.getString(8);
	            if(val == null)
	                val = "";
	            grid.set(7, i, val);
	            i++;
	        }
		}
        // The superclass receives the list without the valid set name.
        return super.internalPostExecute(admObj, filter, attrNames);
    }
    private String getSpecSQL()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("SELECT product_id||':'||vs_name FROM valid_set_defs ");
        buff.append("WHERE vs_uid = :I1");
        return buff.toString();
    }
    private String getUidSQL(AdmObject admObj)
        throws DBIOException, DimBaseException, AdmException
    {
        StringBuffer buff = new StringBuffer();
        buff.append("SELECT vs_uid FROM valid_set_defs ");
        buff.append("WHERE product_id = '");
        // The values are escaped with escapeSQL because they are inlined as quoted literals rather
        // than bound.
        buff.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.product_name")));
        buff.append("' AND vs_name = '");
        buff.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")));
        buff.append("'");
        return buff.toString();
    }
    private String getDetailsSQL()
    {
        StringBuffer buff = new StringBuffer();
        // MessageFormat fills every {0} with the same constant, giving one SUBSTR length for all
        // eight columns. Text added here must contain no single quotes, because MessageFormat
        // treats them as quoting.
        buff.append("SELECT DISTINCT SUBSTR(col1, 1, {0}), SUBSTR(col2, 1, {0}), SUBSTR(col3, 1, {0}),");
        buff.append(" SUBSTR(col4, 1, {0}), SUBSTR(col5, 1, {0}), SUBSTR(col6, 1, {0}),");
        buff.append(" SUBSTR(col7, 1, {0}), SUBSTR(col8, 1, {0}), display_order FROM valid_set_values");
        // ORDER BY 9 sorts by display_order, the ninth selected column. DISTINCT drops rows that
        // repeat in all nine columns.
        buff.append(" WHERE vs_uid=:I1 ORDER BY 9");
        return MessageFormat.format(buff.toString(), "1974");
    }

}
