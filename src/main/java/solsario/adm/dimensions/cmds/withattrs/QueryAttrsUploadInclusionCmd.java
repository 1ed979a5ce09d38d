/*
 * Fills the upload-inclusion attributes format, sequence, type, part and part id on an AdmObject
 * from stored DBIO statements, then hands the remaining attribute names to the parent's
 * post-execute step. validateAttr rejects any AdmObject argument that is not an UploadInclusion.
 * internalPostExecute reads three keys from the object (product name, id and extension) and runs
 * at most three queries. The first query serves format, sequence and type from one row, the second
 * serves part and the third serves part id. The Format, Type and Part classes are loaded on first
 * use and cached in static fields shared by every instance.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.UploadInclusion;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsUploadInclusionCmd extends QueryAttrsCmd
{
    public QueryAttrsUploadInclusionCmd() throws AttrException
    {
        super();
    }
    
    /**
     * The parent check runs first; then, only for the AdmObject argument, a non-null value must be
     * an UploadInclusion, and null is let through.
     */
    public void validateAttr(String fullAttrName, AttrDef attrDef, Object value) throws AttrException {
        super.validateAttr(fullAttrName, attrDef, value);
        if (fullAttrName.equals("-CmdArguments.AdmObject")) {
            if (value != null && !(value instanceof UploadInclusion)) {
                throw new AttrException ("Error: Object type is not supported!", attrDef, value);
            }
        }
    }

    // Setting up the attributes value  
    protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames)
                throws DBIOException, DimBaseException, AdmException 
    {
        // Works on a copy, so the removals below never change the list the caller passed in.
        attrNames = new Vector(attrNames); 
    
        // The request flags are captured before the removals, because removing the names would
        // lose that information.
        boolean uplincFmt = attrNames.contains("-AdmAttrNames.uplinc_format");
        boolean uplincPrt = attrNames.contains("-AdmAttrNames.uplinc_part");
        boolean uplincPid = attrNames.contains("-AdmAttrNames.uplinc_part_id");
        boolean uplincSeq = attrNames.contains("-AdmAttrNames.uplinc_seq");
        boolean uplincTyp = attrNames.contains("-AdmAttrNames.uplinc_type");

        if (uplincFmt || uplincPrt || uplincPid || uplincSeq || uplincTyp) 
        {
            // These names are served here and must not reach the parent's internalPostExecute;
            // removing a name that was never requested does nothing.
            attrNames.remove("-AdmAttrNames.uplinc_format");
            attrNames.remove("-AdmAttrNames.uplinc_part");
            attrNames.remove("-AdmAttrNames.uplinc_part_id");
            attrNames.remove("-AdmAttrNames.uplinc_seq");
            attrNames.remove("-AdmAttrNames.uplinc_type");

            DBIO    dbArt;

            // Every query below binds these three values in the same order: the extension with a
            // "$$" prefix, then the project id, then the artifact id.
            String uploadProjID = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
            String artifactID = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
            String extension = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.extension");
            
            dbArt = null;
            
            // Format, sequence and type come from columns 1, 2 and 3 of one row, so one query
            // serves any combination of the three.
            if (uplincFmt || uplincSeq || uplincTyp) 
            {
                // Project id "0" or an extension starting with "$" selects statement 1101;
                // anything else selects 1102. For example, project "0" with extension "txt" uses
                // 1101, while project "42" with "txt" uses 1102 and gets the extra numeric bind
                // below.
                if (uploadProjID.equals("0") || extension.startsWith("$")) {
                    dbArt = new DBIO(1101);
                } else {
                    dbArt = new DBIO(1102);
                }
                try {
                // For example, extension "c" is bound as "$$c".
                dbArt.bindInput("$$" + extension);
                dbArt.bindInput(uploadProjID);
                dbArt.bindInput(artifactID);
                // Only a project id other than "0", with an extension not starting with "$", is
                // bound a fourth time, as a number. For
                // example, "42" binds 42L. A non-numeric id throws NumberFormatException.
                if (!uploadProjID.equals("0") && !extension.startsWith("$")) {
                    dbArt.bindInput(Long.valueOf(uploadProjID).longValue());
                }
                dbArt.readStart();
    
                // Only the first row is used. If there is no row, the requested attributes are
                // left unset rather than set to null.
                if (dbArt.read()) 
                {
                    String tmpStr = null;
                    if (uplincFmt) {
                        tmpStr = dbArt.getString(1);
                        // A null or empty format column stores null instead of an id with an empty
                        // name.
                        if (tmpStr != null && tmpStr.length() >= 1) {
                            // The ternary assigns formatClass on first use, so later calls reuse
                            // the cached Class object.
                            admObj.setAttrValue(
                                "-AdmAttrNames.uplinc_format",
                                AdmHelperCmd.newAdmBaseId( tmpStr, 
                                    formatClass == null ?
                                    (formatClass = loadClass("solsario.adm.dimensions.objects.Format")) :
                                    formatClass));
                        } else {
                            admObj.setAttrValue("-AdmAttrNames.uplinc_format", null);
                        }
                    }
                    // Column 2 is read as a long and stored boxed as a Long.
                    if (uplincSeq) admObj.setAttrValue( 
                        "-AdmAttrNames.uplinc_seq", new Long(dbArt.getLong(2)) );
                    if (uplincTyp) {
                        tmpStr = dbArt.getString(3);
                        if (tmpStr != null && tmpStr.length() >= 1) {
                            admObj.setAttrValue(
                                "-AdmAttrNames.uplinc_type",
                                AdmHelperCmd.newAdmBaseId( tmpStr, 
                                    typeClass == null ?
                                    (typeClass = loadClass("solsario.adm.dimensions.objects.Type")) :
                                    typeClass));
                        } else {
                            admObj.setAttrValue("-AdmAttrNames.uplinc_type", null);
                        }
                    }
                }
                } finally {
                // Runs even when a bind, read or attribute set throws, so the statement is always
                // closed once it has been constructed.
                dbArt.close();
                }
            }
    
            // Uses the same selection rule as above. Statement 1284 takes the numeric project id
            // as its first bind, before the three string binds, while 1102 takes it last.
            if (uplincPrt) {
                // The statement is constructed inside the try, so if construction throws, dbArt
                // stays null and the null check in finally skips the close.
                dbArt = null;
                try {
                if (uploadProjID.equals("0") || extension.startsWith("$")) {
                    dbArt = new DBIO(1331);
                } else {
                    dbArt = new DBIO(1284);
                    dbArt.bindInput(Long.valueOf(uploadProjID).longValue());
                }
                dbArt.bindInput("$$" + extension);
                dbArt.bindInput(uploadProjID);
                dbArt.bindInput(artifactID);
                dbArt.readStart();
                // Column 1 is wrapped as a Part id without an empty check. If there is no row, the
                // attribute stays unset.
                if (dbArt.read()) {
                    admObj.setAttrValue( 
                        "-AdmAttrNames.uplinc_part",
                        AdmHelperCmd.newAdmBaseId( dbArt.getString(1), 
                            partClass == null ?
                            (partClass = loadClass("solsario.adm.dimensions.objects.Part")) :
                            partClass));
                }
                } finally {
                if (dbArt != null) dbArt.close();
                }
            }
            // Statement 1622 is used whatever the project id or extension, and the part id is
            // stored as a plain String, not as an id object.
            if (uplincPid) {
                dbArt = new DBIO(1622);
                try {
                dbArt.bindInput("$$" + extension);
                dbArt.bindInput(uploadProjID);
                dbArt.bindInput(artifactID);
                dbArt.readStart();
                if (dbArt.read()) {
                    admObj.setAttrValue( "-AdmAttrNames.uplinc_part_id", dbArt.getString(1) );
                }
                } finally {
                dbArt.close();
                }
            }
        }
        // The parent receives only the names this method did not handle.
        return super.internalPostExecute(admObj, filter, attrNames);
    }
    /**
     * Filled on first use by the ternaries above and kept for the life of the class.
     */
    static Class formatClass;
    static Class typeClass;
    static Class partClass;
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so it can be called
     * inside the ternary expressions without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
