/*
 * Answers attribute queries for DimConnection objects by setting values directly on the object
 * during post-execution, then passing the remaining names to the base class. The server version
 * and schema details come from one run of the Server.QueryVersion command. The database type comes
 * from DBIO.getDBType and the path separator from a DBIO read in getUniDirSep. Names handled here
 * are removed from a copy of the list, so the base class does not process them again and the
 * caller's list stays unchanged.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.DimConnection;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class QueryAttrsDimConnectionCmd extends QueryAttrsCmd {

	public QueryAttrsDimConnectionCmd() throws AttrException {
	}
	
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
		// call super
		super.validateAttr(name, attrDef, attrValue);
		// now do additional validation in here
		if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
			if (!(attrValue instanceof DimConnection)) {
				throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
			}
		}
	}
	
	protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames)
  		  throws  DBIOException, DimBaseException, AdmException {
  		  	
		List attrNames = new ArrayList(origAttrNames);
		if (attrNames.contains("-AdmAttrNames.version") ||
				attrNames.contains("-AdmAttrNames.dimconn_schema_version") ||
				attrNames.contains("-AdmAttrNames.dimconn_schema_revision") ||
				attrNames.contains("-AdmAttrNames.dimconn_dbtype")
				) {
			// All four names are removed and set together whenever any one of them is requested,
			// since a single Server.QueryVersion call supplies three of them.
			attrNames.remove("-AdmAttrNames.version");
			attrNames.remove("-AdmAttrNames.dimconn_schema_version");
			attrNames.remove("-AdmAttrNames.dimconn_schema_revision");
			attrNames.remove("-AdmAttrNames.dimconn_dbtype");

			Cmd cmd = AdmCmd.getCmd("Server.QueryVersion");
			List results = (List)cmd.execute();
			
			// The command result is read by position: index 2 is the version, 0 the schema version
			// and 1 the schema revision.
			admObj.setAttrValue("-AdmAttrNames.version", results.get(2));
			admObj.setAttrValue("-AdmAttrNames.dimconn_schema_version", results.get(0));
			admObj.setAttrValue("-AdmAttrNames.dimconn_schema_revision", results.get(1));
						
			int dbType = (new DBIO()).getDBType();
			String dbTypeString = null;
			switch(dbType) {
				case 5:
					dbTypeString = "Oracle";
					break;

				case 2:
					dbTypeString = "SQL Server";
					break;

				case 4:
					dbTypeString = "DB2 UDB";
					break;

				// Unmapped codes keep their number in the text, so a code of 7 gives "Unknown
				// (7)".
				default:
					dbTypeString = "Unknown (" + dbType + ")";
			}
			admObj.setAttrValue("-AdmAttrNames.dimconn_dbtype", dbTypeString);
		}
		
		// List.remove returns true only if the name was present, so this one call both tests for
		// the name and drops it.
		if (attrNames.remove("-AdmAttrNames.dimconn_unidir_sep")) {
			admObj.setAttrValue("-AdmAttrNames.dimconn_unidir_sep", getUniDirSep());
		}

		return super.internalPostExecute(admObj, filter, attrNames);
	}

	private String getUniDirSep() throws AdmException {
  		DBIO dbCtx = new DBIO(1537);
		dbCtx.readStart();
		// Only the first int column of the first row is read, and an empty result counts as 0; the
		// context is closed right after this single read.
		int pathSepNo = (dbCtx.read() ? dbCtx.getInt(1) : 0);
		dbCtx.close();
		
		// Both 0 and 1 map to a space and 2 maps to '/'. Any other value gives null, which is then
		// stored as the attribute value.
		if (pathSepNo == 0 || pathSepNo == 1) {
			return " ";
		} else if (pathSepNo == 2) {
			return "/";
		} else {
			return null;
		}
	}
}
