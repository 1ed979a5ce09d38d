/*
 * Answers attribute queries for DimDirectory objects. Pre-execution looks up the directory uid in
 * ws_dirs by full path within a workset whose uid is taken from the object's base id scope.
 * Post-execution derives the parent directory name from the object's spec string without any
 * query. It removes that name from a copy of the list before passing the rest to the base class.
 * Pre-execution drops the uid name only when removeAttrs is set.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.DimDirectory;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsDimDirectoryCmd extends QueryAttrsCmd {

	public QueryAttrsDimDirectoryCmd() throws AttrException {
	}
	
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
		// call super
		super.validateAttr(name, attrDef, attrValue);
		// now do additional validation in here
		if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
			if (!(attrValue instanceof DimDirectory)) {
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
			}
		}
	}
	
	protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
		  throws  DBIOException, DimBaseException, AdmException {
		
		List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);

		// if object_uid requested
		if (attrNames.contains("-AdmAttrNames.object_uid")) {
			// remove it if asked to
			if (removeAttrs) attrNames.remove("-AdmAttrNames.object_uid");
			// so query for it
			AdmBaseId baseId = null;
			// The scope is used as the workset uid only when it is an AdmUid; otherwise the uid
			// is not queried.
			if (admObj.getAdmBaseId().getScope() != null &&
					admObj.getAdmBaseId().getScope() instanceof AdmUid) {
				baseId = (AdmUid)admObj.getAdmBaseId().getScope();
			}
			// When the scope is not an AdmUid the uid is not queried at all, yet the name is still
			// removed from the list when removeAttrs is set.
			if (baseId != null) {
				queryAdmUid(admObj, getUidSQL(admObj, (AdmUid)baseId));
			}
		}
		
		return attrNames;
	}
	
	protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames)
		  throws  DBIOException, DimBaseException, AdmException {
		
		List attrNames = new Vector(origAttrNames);

		// if parent_dir_name requested
		if (attrNames.contains("-AdmAttrNames.parent_dir_name")) {
			// remove it
			attrNames.remove("-AdmAttrNames.parent_dir_name");
			
			// and calculate it here
			String thisDir = admObj.getAdmSpec().getSpec();
			int fromIndex = thisDir.length() - 1;
			// Trailing slashes are skipped so that the directory's own last segment is dropped,
			// not an empty segment after a final slash.
			while(fromIndex >= 0 && thisDir.charAt(fromIndex) == '/') {
				// skip trailing '/'s if any
				fromIndex--;
			}
			
			int lastSlash = thisDir.lastIndexOf('/', fromIndex);
			
			// The parent keeps its trailing slash. For "/a/b/" the loop stops at index 3,
			// lastIndexOf finds 2, and the parent is "/a/". A spec with no slash gives lastSlash
			// -1 and an empty parent.
			String parentDir = thisDir.substring(0, lastSlash + 1);
			admObj.setAttrValue("-AdmAttrNames.parent_dir_name", parentDir);
		}
		
		return super.internalPostExecute(admObj, filter, attrNames);
	}

	private String getUidSQL(AdmObject admObj, AdmUid wsetUid) 
		throws DBIOException, DimBaseException, AdmException {
		
		StringBuffer buff = new StringBuffer();
		
		buff.append("SELECT dir_uid FROM ws_dirs ");		
		buff.append("WHERE dir_fullpath = '");
		// The full path is the spec's toString, escaped before it is placed between quotes.
		buff.append(Encoding.escapeSQL(admObj.getAdmSpec().toString()));
		buff.append("' AND workset_uid=");
		buff.append(Encoding.escapeSQL(wsetUid.toString()));
		
		return buff.toString();
	}
	

}
