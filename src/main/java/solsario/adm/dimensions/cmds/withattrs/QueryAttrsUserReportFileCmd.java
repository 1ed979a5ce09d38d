/*
 * Serves user report files, which are catalogue entries with obj_class 42. In the pre-execute step
 * it translates between uid and the "id;revision" spec. In the post-execute step it fills the
 * export filename and a flag saying whether the file is the head item of its parent report. The
 * head flag needs the parent report object, found through the scope of the file's base id,
 * together with that report's operating system. Handled names are removed only from local copies
 * before the parent's post-execute runs.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.UserReportFile;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsUserReportFileCmd extends QueryAttrsCmd
{
	public QueryAttrsUserReportFileCmd() throws AttrException
	{
		super();
	} 

	/**
	 * Only the AdmObject argument is checked: a non-null value must be a UserReportFile.
	 */
	public void validateAttr(String fullAttrName,AttrDef attrDef,Object value) throws AttrException {
		super.validateAttr(fullAttrName,attrDef,value);
		if (fullAttrName.equals("-CmdArguments.AdmObject")) {
			if (value != null && !(value instanceof UserReportFile)) {
				throw new AttrException("Error: Object type is not supported!",attrDef,value);
			}
		}
	}

	/**
	 * @see #solsario.adm.dimensions.cmds.withattrs.QueryAttrsCmd@internalPreExecute(AdmObject,Filter,List,boolean) 
	 */
	protected List internalPreExecute(AdmObject admObj, Filter filter, 
		List attrNames, boolean remove) 
			throws DBIOException, DimBaseException, AdmException
	{
		// The parent runs first, and its returned list is inspected. A handled name is dropped
		// only when remove is true.
		attrNames = super.internalPreExecute(admObj, filter, attrNames, remove);
		
		if (attrNames.contains("-AdmAttrNames.object_spec")) {
			if (remove) attrNames.remove("-AdmAttrNames.object_spec");
			queryAdmSpec(admObj, getSpecSQL(), true);
		}

		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			if (remove) attrNames.remove("-AdmAttrNames.object_uid");
			queryAdmUid(admObj, getUidSQL(admObj));
		}

		return attrNames;
	}	
	
	/**
	 * @see #solsario.adm.dimensions.cmds.withattrs.QueryAttrsCmd@internalPostExecute(AdmObject,Filter,List) 
	 */
	protected List internalPostExecute(AdmObject admObj, Filter filter, 
		List attrNames) 
			throws DBIOException, DimBaseException, AdmException
	{
		// Copies the list so changes here never reach the caller's list.
		attrNames = new ArrayList(attrNames);
		
		// Starts as null, and updateAttrSet is called once for each name handled here. A null or
		// empty result below means there is nothing to do.
		Set attrSet = null;
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urf_export_filename");
		attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.urf_is_head_report");
		
		if (attrSet != null && !attrSet.isEmpty()) {
			if (attrSet.contains("-AdmAttrNames.urf_export_filename")) {
				long reportFileUid = ((AdmUidObject)admObj).getAdmUid().getUid();
				DBIO query = new DBIO(1417);
				query.bindInput(reportFileUid);
				query.readStart();
				// The export filename comes from column 1 of the first row, and is left unset if
				// there is no row.
				if (query.read(32)) {
					admObj.setAttrValue("-AdmAttrNames.urf_export_filename", query.getString(1));
				}
				query.close();
			}
			
			if (attrSet.contains("-AdmAttrNames.urf_is_head_report")) {
				long reportFileUid = ((AdmUidObject)admObj).getAdmUid().getUid();
				// The scope of the file's base id names its parent report. With no scope, the head
				// flag is left unset.
				AdmBaseId parentReportId = admObj.getAdmBaseId().getScope();
				if (parentReportId != null) {
					AdmObject reportObj = AdmHelperCmd.getObject(parentReportId);
					String reportId = reportObj.getId();
					String opSys = (String)AdmHelperCmd.getAttributeValue(reportObj, "-AdmAttrNames.urd_op_sys");
					// The check matches the report name, the parent's urd_op_sys value and this
					// file's uid together.
					boolean isHead = isHeadReport(reportId, opSys, reportFileUid);
					admObj.setAttrValue("-AdmAttrNames.urf_is_head_report", isHead ? Boolean.TRUE : Boolean.FALSE);
				}				
			}			
		}
		return super.internalPostExecute(admObj, filter, attrNames);
	}
	
	/**
	 * Returns true only when a matching row exists and its head column is exactly "Y". The &&
	 * skips getString when read() finds no row, so a missing row gives false.
	 */
	private boolean isHeadReport(String reportId, String opSys, long reportFileUid) 
			throws AdmException 
	{
		final String sql = 
				"SELECT head FROM user_report_items " +
				"WHERE report_name=:I1 AND op_sys=:I2 AND item_uid=:I3";
		
		boolean isHead;
		DBIO query = new DBIO(sql);
		query.bindInput(reportId);
		query.bindInput(opSys);
		query.bindInput(reportFileUid);
		query.readStart();
		isHead = (query.read() && "Y".equals(query.getString(1)));
		query.close();
		return isHead;
	}

    private String getSpecSQL()
	{
		StringBuffer buff = new StringBuffer();
		// For example, obj_id "REP1" with revision "2" gives the spec "REP1;2".
		buff.append("SELECT obj_id||';'||revision FROM cpl_catalogue ");
		buff.append("WHERE obj_uid = :I1 AND obj_class = 42");
		
		return buff.toString();
	}
	
	/**
	 * The id and revision are each escaped and quoted, and the match is limited to obj_class 42.
	 */
	private String getUidSQL(AdmObject admObj) 
			throws DBIOException, DimBaseException, AdmException 
	{
		StringBuffer buff = new StringBuffer();
		buff.append("SELECT obj_uid FROM cpl_catalogue ");
		buff.append("WHERE obj_id = '");
		buff.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.id")));
		buff.append("' AND revision = '");
		buff.append(Encoding.escapeSQL((String)admObj.getAttrValue("-AdmAttrNames.revision")));
		buff.append("' AND obj_class = 42");

		return buff.toString();
	}
}
