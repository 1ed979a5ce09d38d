/*
 * Fills the spec_uid, description and upload-environment attributes of an UploadProject, then
 * passes the remaining names to the parent's post-execute step. Requesting either spec_uid or
 * description triggers one lookup that sets both, and which lookup runs is chosen from the product
 * name, id and extension. The environment is taken from the extension's prefix and resolved to a
 * full object through AdmHelperCmd.getObject. The UploadEnvironment class is loaded once and
 * cached statically.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.UploadProject;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsUploadProjectCmd extends QueryAttrsCmd
{
    public QueryAttrsUploadProjectCmd() throws AttrException
    {
        super();
    }

    /**
     * Only the AdmObject argument is checked: a non-null value must be an UploadProject.
     */
    public void validateAttr(String fullAttrName, AttrDef attrDef, Object value) throws AttrException {
        super.validateAttr(fullAttrName, attrDef, value);
        if (fullAttrName.equals("-CmdArguments.AdmObject")) {
            if (value != null && !(value instanceof UploadProject)) {
                throw new AttrException ("Error: Object type is not supported!", attrDef, value);
            }
        }
    }

    // Setting up the attributes value  
    protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames)
                throws DBIOException, DimBaseException, AdmException 
    {
        // Copies the list so the removals below stay local to this method.
        attrNames = new Vector(attrNames); 
 
        String upPrID = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
        String upArID = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
        String extension = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.extension");
        
        // The non-short-circuit | makes sure both names are removed; with ||, a successful first
        // removal would leave spec_uid in the list passed to the parent.
        if (attrNames.remove("-AdmAttrNames.description") | attrNames.remove("-AdmAttrNames.spec_uid")) {
            // There are three cases. Product "$GENERIC" with id "$GLOBAL", or with an extension
            // starting "mrg-", sets spec_uid to 0 with no query and leaves description unset.
            // "$GENERIC" with an extension starting "$" queries 19107 by id and extension. Any
            // other case queries 1100 by product and id.
            if ((upPrID.equals("$GENERIC") && upArID.equals("$GLOBAL")) || 
                (upPrID.equals("$GENERIC") && extension.startsWith("mrg-"))) 
            {
                admObj.setAttrValue("-AdmAttrNames.spec_uid", new Long(0));
            } else if (upPrID.equals("$GENERIC") && extension.startsWith("$")) {
                DBIO dbArt = new DBIO(19107);
                dbArt.bindInput(upArID);
                dbArt.bindInput(extension);
                dbArt.readStart();
                // Only the first row is read: column 1 is the spec uid and column 2 the
                // description. If there is no row, neither attribute is set.
                if (dbArt.read()) {
                    admObj.setAttrValue("-AdmAttrNames.spec_uid", new Long(dbArt.getLong(1)));
                    admObj.setAttrValue("-AdmAttrNames.description", dbArt.getString(2));
                }
                dbArt.close();
            } else {
                DBIO dbArt = new DBIO(1100);
                dbArt.bindInput(upPrID);
                dbArt.bindInput(upArID);
                dbArt.readStart();
                if (dbArt.read()) {
                    admObj.setAttrValue("-AdmAttrNames.spec_uid", new Long(dbArt.getLong(1)));
                    admObj.setAttrValue("-AdmAttrNames.description", dbArt.getString(2));
                }
                dbArt.close();
            }
        }

        if (attrNames.remove("-AdmAttrNames.uplprj_env_obj")) {
            // The environment name is the part of the extension before the first '-'
            if (extension.indexOf('-') > 0) {
                // For example, "dev-x" becomes "dev". Because the test is > 0, an extension with
                // no '-' or with '-' as its first character is used whole.
                extension = extension.substring(0, extension.indexOf('-'));
            }
            DBIO dbArt = new DBIO(1623);
            dbArt.bindInput(extension);
            dbArt.readStart();
            if (dbArt.read()) { 
                 // The id built from column 1 is resolved to the full UploadEnvironment object, so
                 // the attribute holds an object rather than an id.
                 admObj.setAttrValue("-AdmAttrNames.uplprj_env_obj",
                    AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId( 
                        dbArt.getString(1),
                        uploadEnvironmentClass == null ? 
                            (uploadEnvironmentClass = loadClass(
                                "solsario.adm.dimensions.objects.UploadEnvironment")) : 
                            uploadEnvironmentClass)));
            }
            dbArt.close();
        }
        return super.internalPostExecute(admObj, filter, attrNames);
    }
    static Class uploadEnvironmentClass;
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the lazy load can sit inside an
     * expression.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
