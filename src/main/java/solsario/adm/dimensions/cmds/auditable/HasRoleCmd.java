/*
 * Decides whether a user holds a given role definition, optionally narrowed by a scope object,
 * part, workset, capability and real-or-current flag. execute validates the arguments, builds a
 * list key and returns a Boolean already in the shared command cache when there is one. A
 * baseline, change document or item scope is answered in memory: the scope's lifecycle role
 * definitions yield delegated user assignments plus a synthesized originator relationship, and the
 * answer is also memoized in nested Hashtables held on the user object. Any other call resolves a
 * product name and runs a prepared DBIO query. Every computed answer is written back to the
 * command cache through putInCache.
 */
package solsario.adm.dimensions.cmds.auditable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Relationship;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

/**
 * Does a user have any relationships with a given role definition?<p>
 *
 * Results are cached in the command cache and, for non-product scopes,
 * also in the user object.
 */
public class HasRoleCmd extends DBIOCmd {

    /**
     * Class objects resolved lazily through loadClass on first use; they stay null until then and
     * are then shared by every instance of the command.
     */
    static Class admObjectClass;
    static Class userClass;
    static Class partClass;
    static Class worksetClass;
    static Class stringClass;
    static Class booleanClass;
    static Class relationshipTypeClass;
    static Class lifeCycleClass;
    static Class roleDefinitionClass;

    /**
     * After the inherited checks, the target must be a RoleDefinition and the scope must be null
     * or a Baseline, ChangeDocument, Item or Product; other argument names only get the inherited
     * checks.
     */
    public void validateAttr(final String name, final AttrDef attrDef, final Object attrValue) throws AttrException {
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject")) {
            if (!(attrValue instanceof RoleDefinition)) {
                throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
            }
        } else if (name.equals("-CmdArguments.AdmScopeObject")) {
            if ((attrValue != null) && !(attrValue instanceof Baseline)
                    && !(attrValue instanceof ChangeDocument) && !(attrValue instanceof Item)
                    && !(attrValue instanceof Product)) {
                throw new AttrException("Error: Scope object type is not supported!", attrDef, attrValue);
            }
        }
    }

    /**
     * Registers seven argument definitions, of which only the AdmObject argument is marked
     * required; the user argument defaults to the current root User object.
     */
    public HasRoleCmd() throws AttrException {
        super();
        setAlias("Auditable.HasRole");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null) ? (admObjectClass =
                loadClass("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));
        setAttrDef(new CmdArgDef("-CmdArguments.user", false, AdmCmd.getCurRootObj((userClass == null) ? (userClass =
                loadClass("solsario.adm.dimensions.objects.User")) : userClass), (userClass == null) ? (userClass =
                loadClass("solsario.adm.dimensions.objects.User")) : userClass));
        setAttrDef(new CmdArgDef("-CmdArguments.AdmScopeObject", false, (admObjectClass == null) ? (admObjectClass =
                loadClass("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));
        setAttrDef(new CmdArgDef("-CmdArguments.Part", false, (partClass == null) ? (partClass =
                loadClass("solsario.adm.dimensions.objects.Part")) : partClass));
        setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, (worksetClass == null)
                ? (worksetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : worksetClass));
        setAttrDef(new CmdArgDef("-CmdArguments.capability", false, (stringClass == null)
                ? (stringClass = loadClass("java.lang.String")) : stringClass));
        setAttrDef(new CmdArgDef("-CmdArguments.real", false, (booleanClass == null)
                ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass));
        // Restricts capability to the three codes S, L and P, which is why the key and query below
        // can only see one of those or null.
        getAttrDef("-CmdArguments.capability").addValidSetValue("S");
        getAttrDef("-CmdArguments.capability").addValidSetValue("L");
        getAttrDef("-CmdArguments.capability").addValidSetValue("P");
    }

    /**
     * Builds the cache key for a has-role query from the command arguments.
     *
     * @param admObj the role definition to check against.
     * @param user   the user to check for the role.
     * @param admScopeObj <i>Nullable</i> object defining the scope of the role relationship.
     * @param part <i>Nullable</i>: the part for the role.
     * @param workset <i>Nullable</i>: the workset for the role.
     * @param capability <i>Nullable</i>: the capability of the relationship ("S", "L" or "P").
     * @param real <i>Nullable</i>: whether the relationship is a "real" (R) rather than
     *          a current (CR) relationship.
     *
     * @return a list identifying the query.
     * @throws AdmException
     */
    public Object generateKey(final AdmObject admObj, final User user, final AdmObject admScopeObj,
                              final AdmObject part, final AdmObject workset, final String capability,
                              final Boolean real) throws DBIOException, AdmException {
        // The first element is a fixed marker, followed by one slot per argument; absent arguments
        // keep their slot as null, so a call with only a part and one with only a workset give
        // different keys, e.g. [marker, role, user, null, partClone, null, null, null] versus
        // [marker, role, user, null, null, worksetClone, null, null]. admObj and user are
        // dereferenced, so both must be non-null.
        final List ret = new ArrayList();
        ret.add("-Constants.has_role_cache_key");
        ret.add(admObj.getAdmBaseId().toCloneString());
        ret.add(user.getAdmBaseId().toCloneString());
        ret.add(admScopeObj != null ? admScopeObj.getAdmBaseId().toCloneString() : null);
        ret.add(part != null ? part.getAdmBaseId().toCloneString() : null);
        ret.add(workset != null ? workset.getAdmBaseId().toCloneString() : null);
        ret.add(capability);
        ret.add(real);
        return ret;
    }

    /**
     * Returns its argument so callers can store and return the answer in one statement.
     */
    public Boolean putInCache(final Object key, final Boolean hasRole) {
        AdmCmd.getCache().put(key, hasRole);
        return hasRole;
    }

    public Object execute() throws DBIOException, AdmException {
        // Validation runs first so the casts below match the checked types and the required role
        // definition is present.
        validateAllAttrs();

        final AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        final User user = (User) getAttrValue("-CmdArguments.user");
        final AdmObject admScopeObj = (AdmObject) getAttrValue("-CmdArguments.AdmScopeObject");
        final AdmObject part = (AdmObject) getAttrValue("-CmdArguments.Part");
        final AdmObject workset = (AdmObject) getAttrValue("-CmdArguments.Workset");
        final String capability = (String) getAttrValue("-CmdArguments.capability");
        final Boolean real = (Boolean) getAttrValue("-CmdArguments.real");

        final Object key = generateKey(admObj, user, admScopeObj, part, workset, capability, real);

        // A hit returns the stored Boolean without any lifecycle walk or database access.
        if (AdmCmd.getCache().contains(key))
            return (Boolean) AdmCmd.getCache().get(key);

        // Only the role, scope and user reach this in-memory path; part, workset, capability and
        // real still separate cache entries through the key but do not change the computed answer
        // here.
        if ((admScopeObj != null) && !(admScopeObj instanceof Product)) {
            return putInCache(key, new Boolean(hasRole(admObj, admScopeObj, user)));
        }

        // Find the product either explicitly provided or checking the
        // target object for its product

        String productName = null;

        // The product comes from the role definition unless it is "$GENERIC", in which case the
        // part's product is used, and failing a part, the workset's.
        if (!AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name").equals("$GENERIC")) {
            productName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
        } else {
            if (part != null) {
                productName = (String) AdmHelperCmd.getAttributeValue(part, "-AdmAttrNames.product_name");
            } else if (workset != null) {
                productName = (String) AdmHelperCmd.getAttributeValue(workset, "-AdmAttrNames.product_name");
            }
        }

        // A Product scope supplies the product name only when none of the objects above gave one.
        if ((productName == null) && (admScopeObj != null) && (admScopeObj instanceof Product)) {
            productName = admScopeObj.getId();
        }

        String partId = null;
        String partVariant = null;

        // A part from another product than the resolved one makes the answer false without
        // querying; e.g. a role of product A with a part of product B caches false.
        if (part != null) {
            if (!AdmHelperCmd.getAttributeValue(part, "-AdmAttrNames.product_name").equals(productName)) {
                return putInCache(key, new Boolean(false));
            }
            partId = (String) AdmHelperCmd.getAttributeValue(part, "-AdmAttrNames.id");
            partVariant = (String) AdmHelperCmd.getAttributeValue(part, "-AdmAttrNames.variant");
        }

        String worksetId = null;

        // Same product check for the workset, so when both part and workset are given they must
        // share the resolved product.
        if (workset != null) {
            if (!AdmHelperCmd.getAttributeValue(workset, "-AdmAttrNames.product_name").equals(productName)) {
                return putInCache(key, new Boolean(false));
            }
            worksetId = (String) AdmHelperCmd.getAttributeValue(workset, "-AdmAttrNames.id");
        }

        // The prepared statement takes eight inputs in this fixed order: user spec, role id,
        // product, part id, part variant, workset id, capability and relationship kind; each
        // absent value binds "%" so the positions never shift.
        final DBIO query = new DBIO(1073);

        query.bindInput(user.getAdmSpec().getSpec());
        query.bindInput((String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id"));

        if (productName != null)
            query.bindInput(productName);
        else
            query.bindInput("%");

        if (partId != null)
            query.bindInput(partId);
        else
            query.bindInput("%");
        if (partVariant != null)
            query.bindInput(partVariant);
        else
            query.bindInput("%");

        if (worksetId != null)
            query.bindInput(worksetId);
        else
            query.bindInput("%");

        if (capability != null)
            query.bindInput(capability);
        else
            query.bindInput("%");

        // true binds "R", false binds "CR", and null binds "%".
        if (real != null) {
            if (real.booleanValue()) {
                query.bindInput("R");
            } else {
                query.bindInput("CR");
            }
        } else {
            query.bindInput("%");
        }

        // The answer is true when the query returns at least one row; the statement is closed
        // before the result is cached.
        query.readStart();
        final boolean ret = query.read();
        query.close();
        return putInCache(key, new Boolean(ret));
    }

    /**
     * Memo on the user object: attribute keyed by the cache marker, then a table by user id, then
     * by the scope's clone string, then by role id, holding a Boolean. A stored value is returned
     * directly; otherwise the assignments are scanned and the result is stored.
     */
    private boolean hasRole(final AdmObject roleDef, final AdmObject admObj, final AdmObject user)
            throws AdmException {
        boolean ret = false;
        Boolean hasRole = null;
        Hashtable objs = null;
        Hashtable roles = null;

        AdmObject fromAssignedParent = null;
        AdmObject fromAssignedChild = null;

        Hashtable userRoles = (Hashtable) user.getAttrValue("-Constants.has_role_cache_key");

        if (userRoles != null) {
            objs = (Hashtable) userRoles.get(user.getId());
            if (objs != null) {
                roles = (Hashtable) objs.get(admObj.getAdmBaseId().toCloneString());
                if (roles != null) {
                    hasRole = (Boolean) roles.get(roleDef.getId());
                    if (hasRole != null) {
                        return (hasRole.booleanValue());
                    }

                }
            }
        }

        final List assignedRoles = getRoles(admObj);

        // Stops at the first relationship whose parent id is the role definition and whose child
        // id is the user.
        for (int i = 0; (i < assignedRoles.size()) && !ret; i++) {
            fromAssignedParent =
                    AdmHelperCmd.getObject((AdmBaseId) AdmHelperCmd.getAttributeValue(
                            (AdmObject) assignedRoles.get(i), "-AdmAttrNames.rel_parent"));
            fromAssignedChild =
                    AdmHelperCmd.getObject((AdmBaseId) AdmHelperCmd.getAttributeValue(
                            (AdmObject) assignedRoles.get(i), "-AdmAttrNames.rel_child"));
            if (fromAssignedParent.getId().equals(roleDef.getId())
                    && fromAssignedChild.getId().equals(user.getId())) {
                ret = true;
            }
        }
        // Missing levels are created outer to inner so each new table is attached before the next
        // one is put into it.
        if (userRoles == null) {
            userRoles = new Hashtable();
            user.setAttrValue("-Constants.has_role_cache_key", userRoles);
        }
        if (objs == null) {
            objs = new Hashtable();
            userRoles.put(user.getId(), objs);
        }
        if (roles == null) {
            roles = new Hashtable();
            objs.put(admObj.getAdmBaseId().toCloneString(), roles);
        }

        hasRole = new Boolean(ret);
        roles.put(roleDef.getId(), hasRole);

        return ret;
    }

    /**
     * True only when the scope is a uid object and the first character of attr_4, from the first
     * matching row for this role id and user name, is "Y".
     */
    private boolean isReplacement(final AdmObject rel, final AdmObject scope) throws AdmException {

        if (!(scope instanceof AdmUidObject)) {
            return false;
        }

        // Relationship class bound to :I2: 4 for change documents, 11 for any other uid scope.
        long objClass = 11;

        if (scope instanceof ChangeDocument) {
            objClass = 4;
        }

        StringBuffer query = new StringBuffer();

        query.append("SELECT SUBSTR(sa.attr_4, 1, 1) FROM sysobjrel_attributes sa,");
        query.append(" sysobj_rels sr, users_profile up WHERE sr.obj_uid=:I1 AND");
        query.append(" sr.rel_class=:I2 AND sa.attr_1=:I3 AND sr.rel_uid=sa.rel_uid AND");
        query.append(" sr.related_uid=up.user_uid AND up.user_name=:I4");

        final DBIO dbio = new DBIO(query.toString());

        // Inputs bind in placeholder order: scope uid, class, role id from the relationship
        // parent, user id from the relationship child matched against user_name.
        dbio.bindInput(((AdmUidObject) scope).getAdmUid().getUid());
        dbio.bindInput(objClass);
        dbio.bindInput(AdmHelperCmd.getAttributeValue(
                AdmHelperCmd.getObject((AdmBaseId) rel.getAttrValue("-AdmAttrNames.rel_parent")),
                "-AdmAttrNames.id"));
        dbio.bindInput(AdmHelperCmd.getAttributeValue(
                AdmHelperCmd.getObject((AdmBaseId) rel.getAttrValue("-AdmAttrNames.rel_child")),
                "-AdmAttrNames.id"));

        boolean ret = false;

        // The finally block closes the statement even when reading throws.
        try {
            dbio.readStart();

            if (dbio.read()) {
                ret = "Y".equals(dbio.getString(1));
            }
        } finally {
            dbio.close();
        }

        return ret;
    }

    /**
     * Gathers, for every role definition of the scope's lifecycle, the delegated user assignments
     * within that scope, and adds a synthesized real originator relationship built from the
     * scope's originator attribute.
     */
    private List getRoles(final AdmObject admObj) throws AdmException {

        final AdmObject lifeCycle = AdmHelperCmd.getObject(getTheLifecycle(admObj));

        final List lifeCycleRoleDefs = AdmHelperCmd.getObjects(getTheRoleDefinitions(lifeCycle));

        // Relationship types are looked up by numeric id: 132 is used for the assignment query and
        // 130 for the synthesized originator.
        final AdmObject relTypeDelegated =
                AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(132L,
                    (relationshipTypeClass == null) ? (relationshipTypeClass =
                            loadClass("solsario.adm.dimensions.objects.RelationshipType")) : relationshipTypeClass));

        final AdmObject relTypeReal =
                AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(130L,
                    (relationshipTypeClass == null) ? (relationshipTypeClass =
                            loadClass("solsario.adm.dimensions.objects.RelationshipType")) : relationshipTypeClass));

        final List ret = new Vector();

        List assignedUsers = null;
        boolean doneOriginator = false;
        boolean getRealAssignments = true;

        AdmObject lifeCycleRoleDef = null;

        for (int i = 0; i < lifeCycleRoleDefs.size(); i++) {
            // Reset per role definition; it stays true when every assignment is a replacement,
            // including when there are none.
            getRealAssignments = true;
            lifeCycleRoleDef = (AdmObject) lifeCycleRoleDefs.get(i);
            assignedUsers = getTheUserAssignments(lifeCycleRoleDef, admObj, relTypeDelegated);
            ret.addAll(assignedUsers);
            for (int j = 0; j < assignedUsers.size(); j++) {
                if (!isReplacement((AdmObject) assignedUsers.get(j), admObj)) {
                    getRealAssignments = false;
                }
            }
            if (getRealAssignments == true) {
                // If all the assignments of the originator role def are "real"
                // then the originator is added here; otherwise it is added after the loop.
                if (lifeCycleRoleDef.getId().equals("$ORIGINATOR")) {
                    doneOriginator = true;
                    ret.add(fakeOriginatorRel(admObj, relTypeReal));
                }
            }
        }

        // Whichever branch adds it, the originator relationship ends up in the list, either right
        // after the $ORIGINATOR assignments or at the end; hasRole only tests for any match, so
        // the position does not change its answer.
        if (!doneOriginator) {
            ret.add(fakeOriginatorRel(admObj, relTypeReal));
        }

        return ret;
    }

    /**
     * Asks the Relatable.QueryParent command for the object's parent of class LifeCycle and
     * returns its id.
     */
    private AdmBaseId getTheLifecycle(final AdmObject admObj) throws AdmException {
        final Cmd cmd = AdmCmd.getCmd("Relatable.QueryParent", admObj);

        cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", (lifeCycleClass == null)
                ? (lifeCycleClass = loadClass("solsario.adm.dimensions.objects.LifeCycle")) : lifeCycleClass);

        return (AdmBaseId) cmd.execute();
    }

    /**
     * Lists the lifecycle's children of class RoleDefinition; getRoles turns these ids into
     * objects.
     */
    private List getTheRoleDefinitions(final AdmObject lifeCycle) throws AdmException {
        final Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", lifeCycle);

        cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", (roleDefinitionClass == null)
                ? (roleDefinitionClass = loadClass("solsario.adm.dimensions.objects.RoleDefinition")) : roleDefinitionClass);

        return (List) cmd.execute();
    }

    /**
     * Filters by relationship type and scope and asks for relationships rather than users, so each
     * returned element carries the rel_parent and rel_child values read by hasRole and
     * isReplacement.
     */
    private List getTheUserAssignments(final AdmObject roleDef, final AdmObject admObj, final AdmObject relType)
            throws AdmException {

        final Filter filter = new FilterImpl();

        filter.criteria().add(new FilterCriterion("-CmdArguments.AdmRelType", relType));
        filter.criteria().add(new FilterCriterion("-CmdArguments.AdmScopeObject", admObj));

        final Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", roleDef);

        cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", (userClass == null)
                ? (userClass = loadClass("solsario.adm.dimensions.objects.User")) : userClass);
        cmd.setAttrValue("-CmdArguments.relationships", new Boolean(true));
        cmd.setAttrValue("-CmdArguments.filter", filter);

        return (List) cmd.execute();
    }

    /**
     * Builds an in-memory Relationship from the "$ORIGINATOR" role definition to the user named in
     * the scope's originator attribute, typed as given and with capability "P"; it is not saved
     * here.
     */
    private AdmObject fakeOriginatorRel(final AdmObject admObj, final AdmObject relType) throws AdmException {

        final AdmObject rel =
                new Relationship(AdmHelperCmd.newAdmBaseId("$ORIGINATOR",
                    (roleDefinitionClass == null) ? (roleDefinitionClass =
                            loadClass("solsario.adm.dimensions.objects.RoleDefinition")) : roleDefinitionClass),
                    AdmHelperCmd.newAdmBaseId(
                        (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.originator"),
                        (userClass == null) ? (userClass = loadClass("solsario.adm.dimensions.objects.User"))
                                : userClass));

        rel.setAttrValue("-AdmAttrNames.rel_type", relType);
        rel.setAttrValue("-AdmAttrNames.rel_capability", "P");

        return rel;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a missing class
     * surfaces as an Error from the constructor or the lazy lookups.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
