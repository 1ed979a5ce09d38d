/*
 * Restricts attribute updates to Library objects and, before the generic update runs, sends
 * library-specific settings through a separate create command run in update mode. validateAttr
 * rejects any AdmObject argument that is not a Library. internalPreExecute checks five library
 * attributes. When any of them is requested, it copies the object's current values for all five,
 * plus product name and id, into that command and executes it. It then returns its copy of the
 * attribute name list.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Library;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class UpdateAttrsLibraryCmd extends UpdateAttrsCmd {
    public UpdateAttrsLibraryCmd()
        throws AttrException {
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException {
        // Parent validation runs first, so its errors take precedence over the Library type check
        // below.
        super.validateAttr(name, attrDef, attrValue);

        if ( name.equals("-CmdArguments.AdmObject") ) {
            // Objects types that are supported by this command
            if ( !(attrValue instanceof Library) ) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
            }
        }
    }

    // implementation of fire-pre-execute extension point
    protected List internalPreExecute(AdmObject admObj, List origAttrNames)
        throws DBIOException, DimBaseException, AdmException {

        // Working on a copy means any change made through attrNames leaves origAttrNames
        // untouched; the copy is what the method returns.
        List              attrNames  = new ArrayList(origAttrNames);

        // The id is read from the object's own attributes first and, when absent there, looked up
        // through AdmHelperCmd.
        String typeName = (String)admObj.getAttrValue("-AdmAttrNames.id");
        if ( typeName == null ) {
            typeName = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
        }

        // The set starts null and is passed through each updateAttrSet call in turn, so the final
        // value reflects all five library attributes.
        Set attrSet = null;
        attrSet = updateAttrSet(attrSet, attrNames,"-AdmAttrNames.library_node_name");
        attrSet = updateAttrSet(attrSet, attrNames,"-AdmAttrNames.library_path");
        attrSet = updateAttrSet(attrSet, attrNames,"-AdmAttrNames.lib_protection");
        attrSet = updateAttrSet(attrSet, attrNames,"-AdmAttrNames.library_is_delta");
        attrSet = updateAttrSet(attrSet, attrNames,"-AdmAttrNames.library_is_default");

        // A null or empty set means none of the five library attributes was requested, and the
        // create command is skipped entirely.
        if ( attrSet != null && !attrSet.isEmpty()) {
            Cmd cmd = AdmCmd.getCmd("Creatable.Create", Library.class);
            // Every library attribute is filled from admObj, not only those in attrSet, so the
            // command receives a full set of values.
            cmd.setAttrValue("-AdmAttrNames.product_name", AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.product_name"));
            cmd.setAttrValue("-AdmAttrNames.id", typeName);
            cmd.setAttrValue("-AdmAttrNames.library_path", AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.library_path"));
            cmd.setAttrValue("-AdmAttrNames.library_node_name",AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.library_node_name"));
            cmd.setAttrValue("-AdmAttrNames.lib_protection",AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.lib_protection"));
            cmd.setAttrValue("-AdmAttrNames.library_is_delta",AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.library_is_delta"));
            cmd.setAttrValue("-AdmAttrNames.library_is_default",AdmHelperCmd.getAttributeValue(admObj,"-AdmAttrNames.library_is_default"));

            // This flag makes the create command act on the existing library instead of making a
            // new one.
            cmd.setAttrValue("-CmdArguments.update",Boolean.TRUE);

            cmd.execute();
        }

        return attrNames;
    }


}
