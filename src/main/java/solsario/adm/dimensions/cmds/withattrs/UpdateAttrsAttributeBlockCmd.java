/*
 * Updates an attribute block's user prompt and append-only flag as part of a generic attribute
 * update, after the superclass has checked that the object is an attribute block.
 * internalPreExecute first requires the current user's PRODUCT_OBJTYPEMAN privilege on the block's
 * product. It then collects the requested block attributes into a set through updateAttrSet and
 * passes that set to executeUpdate. executeUpdate builds an UPDATE on the block's cpl_attributes
 * row, covering only the values that were supplied. The list of attribute names handed to
 * updateAttrSet is returned to the caller.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.AttributeBlock;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsAttributeBlockCmd extends UpdateAttrsCmd {

    public UpdateAttrsAttributeBlockCmd() throws AttrException {
        super();
    }
    
    /**
     * Runs the superclass checks first, then rejects any AdmObject that is not an AttributeBlock.
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject")) {
            if (!(attrValue instanceof AttributeBlock))
                throw new AttrException ("Error: Object type is not supported!", attrDef, attrValue);
        }
    }
    
    /* (non-Javadoc)
     * @see solsario.adm.dimensions.cmds.withattrs.UpdateAttrsCmd#internalPreExecute(solsario.adm.dimensions.objects.core.AdmObject, java.util.List)
     */
    protected List internalPreExecute(AdmObject admObj, List origAttrNames) throws DBIOException, DimBaseException, AdmException {
        String productName = (String) admObj.getAttrValue("-AdmAttrNames.product_name");
        
        // The privilege is checked per product, before any attribute is examined or written.
        if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", productName))
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", productName);

        // Works on a copy, so the caller's list is never passed to updateAttrSet.
        List attrNames = new ArrayList(origAttrNames);
        // The first call starts from a null set; the second call adds to whatever set the first
        // returned.
        Set attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.attrblock_prompt");
        attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.attrblock_append_only");

        // When neither block attribute was requested, no SQL is run.
        if (attrSet != null && !attrSet.isEmpty())
            executeUpdate(admObj, attrSet);
        
        return attrNames;
    }

    /**
     * Calculate changes to be made to the object being updated and invoke SQL to update changes to database. 
     * @param admObj
     * @param attrSet
     * @throws DBIOException
     * @throws DimBaseException
     * @throws AdmException
     */
    private void executeUpdate(AdmObject admObj, Set attrSet) throws DBIOException, DimBaseException, AdmException {
        // The block's uid selects the cpl_attributes row that gets updated.
        long blockUid = ((AdmUidObject) admObj).getAdmUid().getUid();

        List attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(new Object[] {"-AdmAttrNames.product_name", "-AdmAttrNames.id"}));
        String productName = (String) attrs.get(0);
        String blockName = (String) attrs.get(1);
        
        String prompt = (String) getAttrValue(admObj, "-AdmAttrNames.attrblock_prompt", attrSet); 
        Boolean isAppendOnly = (Boolean) getAttrValue(admObj, "-AdmAttrNames.attrblock_append_only", attrSet);
        
        // The block must already exist in its product before it can be updated.
        if (!DoesExistHelper.attributeBlockExists(productName, blockName))
            throw new DimAlreadyExistsException("Error: attribute block " + blockName + " does not exists in product " + productName);
        
        // Fails when attributes were requested but neither the prompt nor the append-only value
        // could be resolved.
        if (prompt == null && isAppendOnly == null && !attrSet.isEmpty())
            throw new DimInvalidAttributeException("Must specify attribute block attributes to be updated");

        // Process the update data, cancel operation if invalid atts are specified
        prompt = StringUtils.adjustValue(prompt, 240, false);
        // A null prompt means the prompt is left unchanged, but an empty prompt is rejected.
        if (prompt != null && prompt.length() == 0)
            throw new DimInvalidAttributeException("Error: user prompt must be specified");
        
        //
        // Now update the data to the database
        //
        StringBuffer buf = new StringBuffer(512);
        buf.append("UPDATE cpl_attributes SET ");
        
        boolean bAddComma = false;
        // Each non-null value adds its own assignment. For example, a null prompt with append-only
        // set to TRUE gives "UPDATE cpl_attributes SET attr_1=:I2 WHERE obj_uid = :I3 AND seq=1".
        bAddComma = updateSQL(prompt, buf, bAddComma, "attr_2", ":I1");
        
        bAddComma = updateSQL(isAppendOnly, buf, bAddComma, "attr_1", ":I2");
        
        buf.append(" WHERE obj_uid = :I3 AND seq=1");
        String queryStr = buf.toString();
        
        DBIO query = new DBIO(queryStr);
        query.bindInput(prompt != null ? prompt : "");
        // Append-only is stored as 2 for true and 1 for false or when it is absent.
        query.bindInput(isAppendOnly != null ? (isAppendOnly.booleanValue() ? 2 : 1)  : 1L);
        query.bindInput(blockUid);
        query.write();
        query.close();
    }

    /**
     * Returns whether a comma is needed before the next assignment; once a column has been
     * written, this stays true.
     */
    private boolean updateSQL(Object columnValue, StringBuffer buf, boolean bAddComma, String column, String marker) {
        if (columnValue != null) {
            if (bAddComma)
                buf.append(',');
            buf.append(column);
            buf.append('=');
            buf.append(marker);
            bAddComma = true;
        }
        return bAddComma;
    }
}
