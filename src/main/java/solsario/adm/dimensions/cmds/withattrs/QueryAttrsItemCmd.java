/*
 * Answers attribute queries for Item objects. Batched pre-execution and single-object
 * post-execution share preExecuteItemList, which fills originator and user full names from
 * users_profile with one query per attribute for the whole object list. Post-execution also looks
 * up MIME types with a DBIO query on the item's format and cuts the branch name from the revision.
 * It delegates lifecycle and next states to QueryAttrsBaselineCmd. Single-object pre-execution
 * builds the uid lookup SQL. Each handled name is removed before the remaining names reach the
 * base class, so the base class does not query them again.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.collections.AdmObjectList;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsItemCmd extends QueryAttrsCmd {
	
	public QueryAttrsItemCmd() throws AttrException {
	}
	
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
		// call super
		super.validateAttr(name, attrDef, attrValue);
		// now do additional validation in here
		if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
			if (!(attrValue instanceof Item)) {
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
			}
		}
	}
	
	/**
	 * Removes each name it handles from attrNames, so callers must pass a list that can be
	 * changed, and later steps no longer see those names. Each query is bound to the uid list of
	 * every object in admObjList. Each returned row is matched to the first object whose uid
	 * equals the row's first column, and rows matching no object are ignored. The scan is linear,
	 * so n objects and n rows cost about n squared comparisons.
	 */
	private void preExecuteItemList(List admObjList, List attrNames)
	  throws  DBIOException, DimBaseException, AdmException {
		long uid = 0;
		boolean done = false;
		AdmUidObject admUidObj = null;
		
		if (attrNames.contains("-AdmAttrNames.originator_full_name")) {
			attrNames.remove("-AdmAttrNames.originator_full_name");
			
			DBIO query = new DBIO("SELECT ic.obj_uid, up.full_user_name " +
					"FROM users_profile up, item_catalogue ic " +
					"WHERE up.user_name=ic.originator AND ic.obj_uid=:I1");
			query.addInput(CmdUtils.getUidList(admObjList));
			query.readStart();
			
			while(query.read()) {
				// Reset for every row so the inner loop stops at the first matching object for
				// that row only.
				done = false;
				uid = query.getLong(1);
				for(int i = 0; i < admObjList.size() && !done; i++) {
					admUidObj = (AdmUidObject)admObjList.get(i);
					if (admUidObj.getAdmUid().getUid() == uid) {
						admUidObj.setAttrValue("-AdmAttrNames.originator_full_name", query.getString(2));
						done = true;
					}
				}
			}
		}

		if (attrNames.contains("-AdmAttrNames.user_full_name")) {
			attrNames.remove("-AdmAttrNames.user_full_name");
			
			DBIO query = new DBIO("SELECT ic.obj_uid, up.full_user_name " +
					"FROM users_profile up, item_catalogue ic " +
					"WHERE up.user_name=ic.user_name AND ic.obj_uid=:I1");
			query.addInput(CmdUtils.getUidList(admObjList));
			query.readStart();
			
			while(query.read()) {
				done = false;
				uid = query.getLong(1);
				for(int i = 0; i < admObjList.size() && !done; i++) {
					admUidObj = (AdmUidObject)admObjList.get(i);
					if (admUidObj.getAdmUid().getUid() == uid) {
						admUidObj.setAttrValue("-AdmAttrNames.user_full_name", query.getString(2));
						done = true;
					}
				}
			}
		}
	}
	
  	protected List internalPreExecuteBatchedList(AdmObjectList admObjList,
  		  Filter filter, List attrNames, AdmBaseId baseId,
  		  boolean revise, boolean isMultiple, boolean useSuperQuery)
  		  throws  DBIOException, DimBaseException, AdmException {
  		
  		// Runs before super, so both name attributes are already gone from attrNames when the base
  		// class handles the batch.
  		preExecuteItemList(admObjList, attrNames);

  		return super.internalPreExecuteBatchedList(admObjList, filter, attrNames,
  				baseId, revise, isMultiple, useSuperQuery);
  	}
  	
	protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
		  throws  DBIOException, DimBaseException, AdmException {
		
		List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);
		
		// if object_uid requested
		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			// remove it if asked to
			if (removeAttrs) attrNames.remove("-AdmAttrNames.object_uid");
			// so query for it
			queryAdmUid(admObj, getUidSQL(admObj));
		}
		
		return attrNames;
	}
	
	protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames)
		  throws  DBIOException, DimBaseException, AdmException {
		// A Vector copy, so removals here leave the caller's list unchanged.
		List attrNames = new Vector(origAttrNames);
		
		if (attrNames.contains("-AdmAttrNames.item_mime_types") ||
				attrNames.contains("-AdmAttrNames.mime_type")
		) {
			// Both names are removed and then set to the same value, since one lookup answers
			// either request.
			attrNames.remove("-AdmAttrNames.item_mime_types");
			attrNames.remove("-AdmAttrNames.mime_type");
			
			String format = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.format");
			
			// look up the MIME type of the item's format
			DBIO query = new DBIO(1024);
			query.bindInput(format);
			query.readStart();
			// Only the first row is used, and its second column is taken as the MIME type. With no
			// row, neither attribute is set.
			if (query.read(32)) {
				String mimeType = query.getString(2);
				admObj.setAttrValue("-AdmAttrNames.item_mime_types", mimeType);
				admObj.setAttrValue("-AdmAttrNames.mime_type", mimeType);
			}
		}
		
		if (attrNames.contains("-AdmAttrNames.item_branch")) {
			attrNames.remove("-AdmAttrNames.item_branch");

			String revisionID = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.revision");
			
			// The branch is the text before the first '#': for "main#3" firstHash is 4 and the
			// branch is "main". With no '#' firstHash becomes 0, which gives an empty branch name.
			int firstHash = revisionID.indexOf('#');
			if (firstHash < 0) {
				firstHash = 0;
			}
			
			String branchName = revisionID.substring(0, firstHash);
			
			admObj.setAttrValue("-AdmAttrNames.item_branch", branchName);
		}
		
		if (attrNames.contains("-AdmAttrNames.lifecycle_states")) {
			attrNames.remove("-AdmAttrNames.lifecycle_states");
			QueryAttrsBaselineCmd.queryLifeCycleStates(admObj);
		}
		
		if (attrNames.contains("-AdmAttrNames.next_states")) {
			attrNames.remove("-AdmAttrNames.next_states");
			QueryAttrsBaselineCmd.queryNextStates(admObj);
		}
		
		
		if (attrNames.contains("-AdmAttrNames.originator_full_name")
			|| attrNames.contains("-AdmAttrNames.user_full_name")) {
			// Wraps the single object in a list to reuse the batched lookup. This also removes
			// both names from attrNames before super receives the list.
			List admObjList = new ArrayList();
			admObjList.add(admObj);
			
			preExecuteItemList(admObjList, attrNames);
		}

		return super.internalPostExecute(admObj, filter, attrNames);
	}
	
	private String getUidSQL(AdmObject admObj) 
		throws DBIOException, DimBaseException, AdmException {
		
		StringBuffer buff = new StringBuffer();
		// Matches the item by product, id, variant, type name and revision. It joins
		// item_spec_catalogue to obj_types by type_uid and to item_catalogue by obj_spec_uid, and
		// each value is escaped and quoted.
		buff.append("SELECT oc.obj_uid FROM item_catalogue oc, item_spec_catalogue osc, obj_types ot");
		buff.append(" WHERE osc.product_id = '")
		    .append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.product_name")))
		    .append("' AND osc.obj_id = '")
		    .append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")))
		    .append("' AND osc.variant = '")
		    .append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.variant")))
		    .append("' AND osc.type_uid = ot.type_uid")
		    .append(" AND ot.type_name = '")
		    .append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.type_name")))
		    .append("' AND osc.obj_spec_uid = oc.obj_spec_uid")
		    .append(" AND oc.revision = '")
		    .append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.revision")))
		    .append("'");
		
		return buff.toString();
	}
}
