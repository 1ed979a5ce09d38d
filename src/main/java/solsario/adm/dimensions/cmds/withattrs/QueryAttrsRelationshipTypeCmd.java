/*
 * Answers relationship type queries. Sixteen predefined types are resolved in code through fixed
 * pairs of uid and name, and all other types are read from the cpl_catalogue and cpl_attributes
 * tables. Pre-execute fills the spec from the object_uid attribute and the uid from the id
 * attribute, passing SQL built by getSpecSQL and getUidSQL to queryAdmSpec and queryAdmUid.
 * Post-execute runs one details query, built by getDetailsSQL, that sets id, product, originator,
 * create date and type fields together. The same uid and name table appears in all three builders,
 * so a change to one must be made in each.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.AdmUidObjectImpl;
import solsario.adm.dimensions.objects.RelationshipType;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

/**
 * Extended functionality for relationship type qrys
 */
public class QueryAttrsRelationshipTypeCmd extends QueryAttrsCmd {


	// ------------------------------- methods ---------------------------------
	// validates whether the arguments provided to the command are valid

	public void validateAttr(String attrNameFull, AttrDef attribute, Object admObjAttrValue) throws AttrException {
		
		// Inherited checks run first; only the AdmObject argument gets the extra type check below.
		super.validateAttr(attrNameFull, attribute, admObjAttrValue);
		// check query type
		if( attrNameFull.equals("-CmdArguments.AdmObject") ) {
			// A null object passes; any object other than a RelationshipType throws an
			// AttrException.
			if (admObjAttrValue != null && !(admObjAttrValue instanceof RelationshipType)) { 
				throw new solsario.adm.framework.AttrException("Error: Object type is not supported!",
																	attribute, admObjAttrValue);
			}
		}
	}


	// =========================================================================
	// ----------------------------- constructors ------------------------------

	public QueryAttrsRelationshipTypeCmd() throws AttrException {
		// call super constructor
		super();

	}


	/**
	 * Returns the list from the inherited step, possibly shortened. Both lookups write their
	 * results straight onto the object before the main query runs.
	 */
	protected List internalPreExecute(AdmObject admObj, Filter filterObj, List attrNames, boolean removeAttrs) 
																throws DBIOException, DimBaseException, AdmException {
		// call default implementation first
		attrNames = super.internalPreExecute(admObj, filterObj, attrNames, removeAttrs);

		// The spec is looked up even when removeAttrs is false; only the removal from the list
		// depends on it.
		if (attrNames.contains("-AdmAttrNames.object_spec")) {
			// remove attr.
			
			if( removeAttrs ) {
				attrNames.remove("-AdmAttrNames.object_spec");
			}
			
			// retrieve value for spec field (pre-execution)
			queryAdmSpec( admObj, getSpecSQL((AdmUid)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.object_uid")), false );
		}   

		// Because the spec lookup above runs first, it uses the object_uid value as it stood
		// before this uid lookup.
		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			// remove attr.
			
			if( removeAttrs ) {
				attrNames.remove("-AdmAttrNames.object_uid");
			}
			// getUidSQL builds its SQL from the id attribute, not from the spec, and gives null
			// when that id is null.
			queryAdmUid( admObj, getUidSQL(admObj) );
		}
		
		return attrNames;
	}

	
	/**
	 * Any one of the seven names below triggers the single details query. All seven are then
	 * removed from the copy, so the inherited step handles none of them.
	 */
	protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames) 
																throws DBIOException, DimBaseException, AdmException {
		List attrNamesNew = new Vector(attrNames);

		if( attrNamesNew.contains("-AdmAttrNames.id") ||
			attrNamesNew.contains("-AdmAttrNames.product_name") ||
			attrNamesNew.contains("-AdmAttrNames.originator") ||
			attrNamesNew.contains("-AdmAttrNames.create_date") || 
			attrNamesNew.contains("-AdmAttrNames.reltype_type_uid") ||
			attrNamesNew.contains("-AdmAttrNames.reltype_sub_type_uid") ||
			attrNamesNew.contains("-AdmAttrNames.rel_is_dependent")) {
			
			// all these fields are set by one details query
			
			attrNamesNew.remove("-AdmAttrNames.id");
			attrNamesNew.remove("-AdmAttrNames.product_name");
			attrNamesNew.remove("-AdmAttrNames.originator");
			attrNamesNew.remove("-AdmAttrNames.create_date");
			attrNamesNew.remove("-AdmAttrNames.reltype_type_uid");
			attrNamesNew.remove("-AdmAttrNames.reltype_sub_type_uid");
			attrNamesNew.remove("-AdmAttrNames.rel_is_dependent");
			// The details SQL yields six columns in this order: uid, name, class text, product,
			// originator and create date. Predefined types return a constant row with nulls in
			// columns three to six.
			DBIO query = new DBIO(getDetailsSQL(admObj));
			query.readStart();
			// Each row overwrites the attributes, so with several rows the last one wins, and with
			// no rows nothing is set.
			while( query.read() ) {
				admObj.setAttrValue("-AdmAttrNames.id", query.getString(2));				
				admObj.setAttrValue("-AdmAttrNames.product_name", query.getString(4));
				admObj.setAttrValue("-AdmAttrNames.originator", query.getString(5));
				admObj.setAttrValue("-AdmAttrNames.create_date", query.getString(6));
				// Column one, the catalogue uid, is stored as the sub type uid.
				admObj.setAttrValue("-AdmAttrNames.reltype_sub_type_uid", new Long(query.getLong(1)));	
				// value of third select column	*must* be a string (if not null)
				String rel = query.getString(3);   
				// Predefined types give null in column three, so their type uid and the dependent
				// and info flags are left untouched.
				if (rel != null) {
					// For example, the text "128" sets type uid 128, dependent true and info
					// false, while "64" sets type uid 64 with the flags reversed. Any other number
					// sets none of the three, and non-numeric text makes parseInt throw
					// NumberFormatException.
					Integer relClass = new Integer(Integer.parseInt(rel));
					if (relClass.intValue() == 128) {
						admObj.setAttrValue("-AdmAttrNames.reltype_type_uid", new Long(128L));
						admObj.setAttrValue("-AdmAttrNames.rel_is_dependent", Boolean.valueOf(true));
						admObj.setAttrValue("-AdmAttrNames.rel_is_info", Boolean.valueOf(false));
					} else if (relClass.intValue() == 64) {
						admObj.setAttrValue("-AdmAttrNames.reltype_type_uid", new Long(64L));
						admObj.setAttrValue("-AdmAttrNames.rel_is_info", Boolean.valueOf(true));
						admObj.setAttrValue("-AdmAttrNames.rel_is_dependent", Boolean.valueOf(false));   
					} 
				}
			}
		}
		
		// The seven detail names are gone from the copy, so the inherited step sees only the rest.
		return super.internalPostExecute(admObj, filter, attrNamesNew);
	}

	
	// builds sql to retrieve the spec value for the given uid
	// if the uid is null or unset then null is returned
	
	private String getSpecSQL(AdmUid admUid) throws AdmObjectException, DimBaseException {
		
		// A missing uid, or one equal to -1, yields null instead of SQL.
		if (admUid == null) return null;
		       
		long uid = admUid.getUid();
		if (uid == -1) return null;

		// Get spec value for uid
		
		String id = null;
		// Predefined uids map to fixed names. Any other uid, for example 500, falls through with
		// id still null and is read from the catalogue instead.
		if (uid == 16) {
			id = "Affected";
		} else if (uid == 135) {
			id = "Affected(revised)";
		} else if (uid == 131) {
			id = "Ancestor";
		} else if (uid == 133) {
			id = "Default";
		} else if (uid == 132) {
			id = "Delegated";
		} else if (uid == 128) {
			id = "Dependent";
		} else if (uid == 32) {
			id = "In Response To";
		} else if (uid == 136) {
			id = "In Response To(revised)";
		} else if (uid == 64) {
			id = "Information";
		} else if (uid == 1) {
			id = "Owned";
		} else if (uid == 4096) {
			id = "Owned(Closed)";
		} else if (uid == 134) {
			id = "Pedigree";
		} else if (uid == 130) {
			id = "Real";
		} else if (uid == 2) {
			id = "Usage";
		} else if (uid == 8192) {
			id = "Usage(Closed)";
		} else if (uid == 139) {
			id = "Based On";
		}
		
		StringBuffer buff = new StringBuffer();
		// A predefined uid gives a one-row constant, such as SELECT 'Information' FROM DUAL for
		// 64. Otherwise the numeric uid is written into the WHERE clause, so uid 500 returns the
		// attr_1 of catalogue entry 500.
		if (id != null) {
			buff.append("SELECT '" + id + "' FROM DUAL");
		} else {
			buff.append("SELECT ca.attr_1 FROM cpl_attributes ca,");
			buff.append(" cpl_catalogue cc WHERE cc.obj_uid = ");
			buff.append(String.valueOf(uid));
			buff.append(" AND ca.obj_uid = cc.obj_uid");
		
		}
		return buff.toString();
	}


	/**
	 * Inverse of getSpecSQL: a predefined name gives its fixed uid; any other name is looked up by
	 * attr_1.
	 */
	private String getUidSQL(AdmObject admObj) throws DBIOException, DimBaseException, AdmException {
	
		// The id is read straight from the object's attribute; when it is null, no SQL is built
		// and null is returned.
		String id = (String)admObj.getAttrValue("-AdmAttrNames.id");
		if (id == null) return null;
		
		// Fudge to provide workarounds for predefined relationships:
		
		long uid = -1;		
		// The -1 start value marks a name outside the table. Names must match exactly, since
		// equals is case-sensitive.
		if (id.equals("Affected")) {
			uid = 16;
		} else if (id.equals("Affected(revised)")) {
			uid = 135;
		} else if (id.equals("Ancestor")) {
			uid = 131;
		} else if (id.equals("Default")) {
			uid = 133;
		} else if (id.equals("Delegated")) {
			uid = 132;
		} else if (id.equals("Dependent")) {
			uid = 128;
		} else if (id.equals("In Response To")) {
			uid = 32;
		} else if (id.equals("In Response To(revised)")) {
			uid = 136;
		} else if (id.equals("Information")) {
			uid = 64;
		} else if (id.equals("Owned")) {
			uid = 1;
		} else if (id.equals("Owned(Closed)")) {
			uid = 4096;
		} else if (id.equals("Pedigree")) {
			uid = 134;
		} else if (id.equals("Real")) {
			uid = 130;
		} else if (id.equals("Usage")) {
			uid = 2;
		} else if (id.equals("Usage(Closed)")) {
			uid = 8192;
		} else if (id.equals("Based On")) {
			uid = 139;
		}
		
		StringBuffer buff = new StringBuffer();
		// For example, the id "Information" gives SELECT 64 FROM DUAL, with no table read.
		if (uid != -1) {
			buff.append("SELECT " + uid + " FROM DUAL");
		} else {
			buff.append("SELECT cc.obj_uid FROM cpl_attributes ca,");
			buff.append(" cpl_catalogue cc WHERE ca.attr_1 = '");
			// The name sits inside quotes in the SQL text, so it is passed through
			// Encoding.escapeSQL first.
			buff.append(Encoding.escapeSQL(id));
			buff.append("' AND ca.obj_uid = cc.obj_uid");
		}
		return buff.toString();
	}

	
	
	/**
	* Builds the sql reading the relationship type details, using the
	* uid field if it has been set, otherwise the spec field.
	*/
	
	private String getDetailsSQL(AdmObject admObj) throws AdmObjectException, DimBaseException {
	
		// A null object gives null instead of SQL.
		if (admObj==null) return null;
	
		// First get the spec obj
		
		AdmBaseId admBaseId = null;
		// An AdmUidObjectImpl is read through its raw uid or raw spec; any other object supplies
		// only its spec.
		if (admObj instanceof AdmUidObjectImpl) {	
			if ( ((AdmUidObjectImpl)admObj).getAdmUidRaw() != null) {
				admBaseId = ((AdmUidObjectImpl)admObj).getAdmUidRaw();
			} else {
				admBaseId = ((AdmUidObjectImpl)admObj).getAdmSpecRaw();
			}
		} else {
			admBaseId = admObj.getAdmSpec();
		}
		
		String sql = null;
		
		// Check the predefined relationships first
		if (admBaseId instanceof AdmUid) {
			// In the uid branch, predefined types are recognised by number; in the other branch
			// they are recognised by the id's toString text. Both build the same constant row.
			long uid = ((AdmUid)admBaseId).getUid();
			if (uid == 16) {
				sql = new String("SELECT " + uid + ", 'Affected', null, null, null, null FROM DUAL");
			} else if (uid == 135) {
				sql = new String("SELECT " + uid + ", 'Affected(revised)', null, null, null, null FROM DUAL");
			} else if (uid == 131) {
				sql = new String("SELECT " + uid + ", 'Ancestor', null, null, null, null FROM DUAL");
			} else if (uid == 133) {
				sql = new String("SELECT " + uid + ", 'Default', null, null, null, null FROM DUAL");
			} else if (uid == 132) {
				sql = new String("SELECT " + uid + ", 'Delegated', null, null, null, null FROM DUAL");
			} else if (uid == 128) {
				sql = new String("SELECT " + uid + ", 'Dependent', null, null, null, null FROM DUAL");
			} else if (uid == 32) {
				sql = new String("SELECT " + uid + ", 'In Response To', null, null, null, null FROM DUAL");
			} else if (uid == 136) {
				sql = new String("SELECT " + uid + ", 'In Response To(revised)', null, null, null, null FROM DUAL");
			} else if (uid == 64) {
				sql = new String("SELECT " + uid + ", 'Information', null, null, null, null FROM DUAL");
			} else if (uid == 1) {
				sql = new String("SELECT " + uid + ", 'Owned', null, null, null, null FROM DUAL");
			} else if (uid == 4096) {
				sql = new String("SELECT " + uid + ", 'Owned(Closed)', null, null, null, null FROM DUAL");
			} else if (uid == 134) {
				sql = new String("SELECT " + uid + ", 'Pedigree', null, null, null, null FROM DUAL");
			} else if (uid == 130) {
				sql = new String("SELECT " + uid + ", 'Real', null, null, null, null FROM DUAL");
			} else if (uid == 2) {
				sql = new String("SELECT " + uid + ", 'Usage', null, null, null, null FROM DUAL");
			} else if (uid == 8192) {
				sql = new String("SELECT " + uid + ", 'Usage(Closed)', null, null, null, null FROM DUAL");
			} else if (uid == 139) {
				sql = new String("SELECT " + uid + ", 'Based On', null, null, null, null FROM DUAL");
			}
		} else {
			String id = admBaseId.toString();
			if (id.equals("Affected")) {
				// For example, the spec "Dependent" gives SELECT 128, 'Dependent', null, null,
				// null, null FROM DUAL, the same row the uid 128 branch builds.
				sql = new String("SELECT " + 16 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Affected(revised)")) {
				sql = new String("SELECT " + 135 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Ancestor")) {
				sql = new String("SELECT " + 131 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Default")) {
				sql = new String("SELECT " + 133 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Delegated")) {
				sql = new String("SELECT " + 132 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Dependent")) {
				sql = new String("SELECT " + 128 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("In Response To")) {
				sql = new String("SELECT " + 32 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("In Response To(revised)")) {
				sql = new String("SELECT " + 136 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Information")) {
				sql = new String("SELECT " + 64 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Owned")) {
				sql = new String("SELECT " + 1 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Owned(Closed)")) {
				sql = new String("SELECT " + 4096 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Pedigree")) {
				sql = new String("SELECT " + 134 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Real")) {
				sql = new String("SELECT " + 130 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Usage")) {
				sql = new String("SELECT " + 2 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Usage(Closed)")) {
				sql = new String("SELECT " + 8192 + ", '" + id + "', null, null, null, null FROM DUAL");
			} else if (id.equals("Based On")) {
				sql = new String("SELECT " + 139 + ", '" + id + "', null, null, null, null FROM DUAL");
			} 
		}
		
		// Now all the others
		
		if (sql==null) {	// i.e. the type is not predefined
			
			// The columns line up with the predefined rows, so post-execute reads both kinds of
			// result by the same positions.
			StringBuffer buff = new StringBuffer();
			buff.append("SELECT cc.obj_uid, ca.attr_1, ca.attr_2, cc.product_id,");
			buff.append(" cc.originator, cc.create_date FROM cpl_attributes ca, cpl_catalogue cc ");
			// A uid is written as a bare number. A spec name is escaped and quoted, matching
			// catalogue entries whose attr_1 equals it.
			if (admBaseId instanceof AdmUid) {
		     	buff.append("WHERE cc.obj_uid = ");
		     	buff.append(admBaseId.toString());
			} else {
				buff.append("WHERE ca.attr_1 = '");
				buff.append(Encoding.escapeSQL(admBaseId.toString()));
			    buff.append("'");
			}
			buff.append(" AND cc.obj_uid = ca.obj_uid");

			sql = new String(buff);
		}
		
		// The result is null only when the object itself is null; every other path yields either a
		// constant row or a catalogue query.
		return sql;
	}
}
