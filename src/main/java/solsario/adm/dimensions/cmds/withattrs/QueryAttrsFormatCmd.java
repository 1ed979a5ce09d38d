/*
 * Answers attribute queries for Format objects, resolving spec and uid through cpl_catalogue rows
 * restricted to obj_class 57. internalPreExecute first runs the base class's pre-execution. It
 * then builds the spec or uid SQL and hands it to the inherited queryAdmSpec and queryAdmUid
 * helpers. Each handled name is removed from the returned list only when removeAttrs is set.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Format;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsFormatCmd extends QueryAttrsCmd {

	public QueryAttrsFormatCmd() throws AttrException {
	}
	
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
		// call super
		super.validateAttr(name, attrDef, attrValue);
		// now do additional validation in here
		if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
			if (!(attrValue instanceof Format)) {
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
			}
		}
	}
	
	protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
		  throws  DBIOException, DimBaseException, AdmException {
		
		List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
		
		// if object_spec requested
		if (attrNames.contains("-AdmAttrNames.object_spec")) {
			// remove it if asked to
			if (removeAttrs) attrNames.remove("-AdmAttrNames.object_spec");
			// so query for it
			queryAdmSpec(admObj, getSpecSQL(), true);
		}
		
		// if object_uid requested
		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			// remove it if asked to
			if (removeAttrs) attrNames.remove("-AdmAttrNames.object_uid");
			// so query for it
			queryAdmUid(admObj, getUidSQL(admObj));
		}
		
		return attrNames;
	}
	
	private String getSpecSQL() {
		StringBuffer buff = new StringBuffer();
		
		buff.append("SELECT obj_id FROM cpl_catalogue ");
		// This statement carries an :I1 input placeholder rather than a literal uid, unlike
		// getUidSQL, which inlines the escaped id.
		buff.append("WHERE  obj_uid = :I1");
		buff.append(" AND obj_class = 57");
		
		return buff.toString();
	}	
	private String getUidSQL(AdmObject admObj) 
		throws DBIOException, DimBaseException, AdmException {
		
		StringBuffer buff = new StringBuffer();
		
		buff.append("SELECT obj_uid FROM cpl_catalogue ");
		buff.append("WHERE obj_id = '");
		// The id attribute is cast to String and escaped before it is quoted into the WHERE
		// clause.
		buff.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")));
		buff.append("' AND obj_class = 57");
		
		return buff.toString();
	}
}
