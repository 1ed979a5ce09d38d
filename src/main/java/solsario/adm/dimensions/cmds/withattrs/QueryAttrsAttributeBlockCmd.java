/*
 * Answers attribute queries for attribute blocks. validateAttr limits the command's object
 * argument to AttributeBlock. internalPreExecute resolves the object spec and uid from
 * cpl_catalogue through SQL strings built here. internalPostExecute reads the prompt, the
 * append-only flag and a column-to-definition map before passing the copied name list to the
 * superclass. The attribute map depends on the block's parent type, found through a
 * Relatable.QueryChild command, whose uid prefixes every definition id looked up. The Class
 * objects for those lookups are loaded on first use and cached in static fields shared by all
 * instances.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.AttributeBlock;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

public class QueryAttrsAttributeBlockCmd extends QueryAttrsCmd {
    /**
     * Lazily filled by loadClass on first need in internalPostExecute, then reused; null until
     * then.
     */
    static Class localAttributeDefinitionClass;
    /**
     * Lazily filled in getParentType on first call and reused afterwards.
     */
    static Class typeClass;

    public QueryAttrsAttributeBlockCmd() throws AttrException {
    }


    /**
     * @param name         Name of the attribute being validated
     * @param attrDef      <CODE>Attr</CODE> instance corresponding to this
     *                     attribute
     * @param attrValue    The candidate value for this attribute
     * @exception AttrException If the attribute is not valid
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
        // The superclass checks run first, so only a value that passes them reaches the type check
        // below; a null object argument is accepted here.
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
            if (!(attrValue instanceof AttributeBlock)) {
                throw new AttrException("Error: Object type is not supported!", attrDef,
                        attrValue);
            }
        }
    }


    protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean
            removeAttrs) throws DBIOException, DimBaseException, AdmException {
        // The superclass handles the generic names first; the two special names below are checked
        // against the list it returns.
        List attrNames = super.internalPreExecute(admObj, filter, origAttrNames, removeAttrs);

        // The spec is fetched whenever it is requested. The name is removed from the returned list
        // only when removeAttrs is set, so otherwise the caller still sees it.
        if (attrNames.contains("-AdmAttrNames.object_spec")) {
            if (removeAttrs) {
                attrNames.remove("-AdmAttrNames.object_spec");
            }

            // getSpecSQL takes its uid through the :I1 placeholder, whereas the uid query below
            // inlines the product and id values into the SQL text.
            queryAdmSpec(admObj, getSpecSQL(), true);
        }

        if (attrNames.contains("-AdmAttrNames.object_uid")) {
            if (removeAttrs) {
                attrNames.remove("-AdmAttrNames.object_uid");
            }

            // The uid SQL is built from the object's product_name and id attributes, so both must
            // already be set on admObj.
            queryAdmUid(admObj, getUidSQL(admObj));
        }

        return attrNames;
    }


    protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames) throws
            DBIOException, DimBaseException, AdmException {
        // Works on a copy, so the caller's origAttrNames is never changed here; the copy is what
        // goes to the superclass at the end.
        List attrNames = new ArrayList(origAttrNames);

        Set attrSet = null;

        // The set built by updateAttrSet decides which of the three block values are queried
        // below; starting from null lets the emptiness check skip all database work when none was
        // requested.
        attrSet = updateAttrSet(attrSet, attrNames,
                "-AdmAttrNames.attrblock_prompt");
        attrSet = updateAttrSet(attrSet, attrNames,
                "-AdmAttrNames.attrblock_append_only");
        attrSet = updateAttrSet(attrSet, attrNames,
                "-AdmAttrNames.attrblock_attr_map");

        if ((attrSet != null) && !attrSet.isEmpty()) {
            // Every query below is keyed on the block's uid, so admObj must be an AdmUidObject at
            // this point.
            long blockUid = ((AdmUidObject) admObj).getAdmUid().getUid();

            // Prompt and append-only come from the same row of query 1207, so one read serves
            // either or both.
            if (attrSet.contains("-AdmAttrNames.attrblock_prompt") || attrSet.contains(
                    "-AdmAttrNames.attrblock_append_only")) {
                DBIO query = new DBIO(1207);
                query.bindInput(blockUid);
                query.readStart();

                // If no row is read, neither attribute is set and both stay as they were.
                if (query.read(32)) {
                    if (attrSet.contains("-AdmAttrNames.attrblock_prompt")) {
                        admObj.setAttrValue("-AdmAttrNames.attrblock_prompt",
                                query.getString(1));
                    }

                    if (attrSet.contains("-AdmAttrNames.attrblock_append_only")) {
                        // The flag is true only when column 2 holds exactly 2; any other value
                        // gives false.
                        admObj.setAttrValue("-AdmAttrNames.attrblock_append_only",
                                new Boolean(query.getInt(2) == 2));
                    }
                }

                query.close();
            }

            if (attrSet.contains("-AdmAttrNames.attrblock_attr_map")) {
                // The definitions in the map belong to the parent type, so its uid is needed
                // before any row can be resolved.
                AdmObject parentType = this.getParentType(admObj);

                if (parentType == null) {
                    List attrs = AdmHelperCmd.getAttributeValues(admObj, Arrays.asList(
                            new Object[] {"-AdmAttrNames.product_name",
                            "-AdmAttrNames.id"}));

                    // The message names the block as product:id, read together through
                    // AdmHelperCmd in that order.
                    throw new DimAlreadyExistsException(
                            "Error: attribute block " + attrs.get(0) + ":" + attrs.get(1) +
                            " does not have a parent type");
                }

                long typeUid = ((AdmUidObject) parentType).getAdmUid().getUid();

                DBIO query = new DBIO(1208);
                // Created only when the first row arrives, so a query with no rows leaves the
                // attribute unset instead of storing an empty map.
                Map attrMap = null;

                try {
                    query.bindInput(blockUid);
                    query.readStart();

                    while (query.read()) {
                        if (attrMap == null) {
                            attrMap = new HashMap();
                        }

                        String column = query.getString(1);
                        int attrNo = query.getInt(2);

                        // The definition id joins the type uid and the row's attribute number with
                        // a colon; typeUid 42 and attrNo 7 give "42:7".
                        AdmBaseId baseId = AdmHelperCmd.newAdmBaseId(typeUid + ":" +
                                attrNo, (localAttributeDefinitionClass == null? localAttributeDefinitionClass = loadClass("solsario.adm.dimensions.objects.LocalAttributeDefinition") : localAttributeDefinitionClass));
                        AdmObject attrObj = AdmHelperCmd.getObject(baseId);

                        // A repeated column name replaces the earlier entry, so the last row for a
                        // column wins.
                        attrMap.put(column, attrObj);
                    }
                } finally {
                    // Closed in finally so the query is released even when a definition lookup
                    // throws mid-loop.
                    query.close();
                }

                if ((attrMap != null) && !attrMap.isEmpty()) {
                    admObj.setAttrValue("-AdmAttrNames.attrblock_attr_map", attrMap);
                }
            }
        }

        return super.internalPostExecute(admObj, filter, attrNames);
    }


    /**
     * Get the parent type of this attribute block.
     *
     * @param admObj
     * @return parent type
     * @exception AdmException Thrown if there are any Dimensions errors
     */
    private AdmObject getParentType(AdmObject admObj) throws AdmException {
        // QueryChild is asked for the related object of the Type class; it yields an AdmBaseId or
        // null when no type is linked.
        Cmd cmd = AdmCmd.getCmd("Relatable.QueryChild", admObj, typeClass == null? typeClass = loadClass("solsario.adm.dimensions.objects.Type") : typeClass);

        AdmBaseId typeId = (AdmBaseId) cmd.execute();
        AdmObject typeObj = null;

        if (typeId != null) {
            // The type is fetched with its object_spec attribute; callers here need only its uid.
            typeObj = AdmHelperCmd.getObject(typeId, "-AdmAttrNames.object_spec");
        }

        return typeObj;
    }


    private String getSpecSQL() {
        StringBuffer buff = new StringBuffer();

        // The result joins product_id and obj_id with a colon, e.g. product PRD and id BLK1 give
        // "PRD:BLK1"; rows are restricted to obj_class 5.
        buff.append("SELECT product_id||':'||obj_id FROM cpl_catalogue ");
        buff.append("WHERE obj_uid = :I1");
        buff.append(" AND obj_class = 5");

        return buff.toString();
    }


    private String getUidSQL(AdmObject admObj) throws DBIOException, DimBaseException,
            AdmException {
        StringBuffer buff = new StringBuffer();

        buff.append("SELECT obj_uid FROM cpl_catalogue ");
        buff.append("WHERE product_id = '");
        // Values are placed between single quotes in the SQL text, so each is passed through
        // Encoding.escapeSQL first.
        buff.append(Encoding.escapeSQL((String) admObj.getAttrValue(
                "-AdmAttrNames.product_name")));

        buff.append("' AND obj_id = '");
        buff.append(Encoding.escapeSQL((String) admObj.getAttrValue("-AdmAttrNames.id")));
        buff.append("' AND obj_class = 5");

        return buff.toString();
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers in field
     * initialisers and expressions need no catch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
