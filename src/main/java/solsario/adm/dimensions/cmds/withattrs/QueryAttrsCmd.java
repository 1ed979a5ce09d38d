/*
 * Reads requested attribute values for one object or a list of objects and stores them on those
 * objects as attributes. The constructor declares the arguments, and execute then runs a chain of
 * stages that each take the names they can serve off a shared name list. The pre-execute hooks
 * reject asking for both uid and spec, and load user-defined attributes through the
 * WithAttrs.GetDefs command plus a direct SQL read of a per-type attribute table. A SuperQuery
 * then selects the remaining names, and populateAdmObject turns each result column into an
 * attribute value. The post-execute hooks resolve the id and type attributes, and any name still
 * left is reported as invalid. The static Class fields are caches shared by every instance and
 * filled on first use.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.AdmUidObjectImpl;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.GlobalAttributeDefinition;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.AdmObjectList;
import solsario.adm.dimensions.objects.collections.AdmObjectListImpl;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmSpecTwin;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.core.AdmUidTwin;
import solsario.adm.dimensions.objects.userattrs.Attribute;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.query.AttributeMapEntry;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

/**
 *  This command retrieves a set of standard and/or user-defined attributes for an object. <p>
 *
 *  Attributes may be retrieved for a single object (-CmdArguments.AdmObject) or for a list of objects
 *  (-CmdArguments.AdmObjectList), but not both. <p>
 *
 *  The name(s) of the attribute(s) is specified with the -CmdArguments.attributeNames argument and may be either a singular attribute name
 *  or a list of attribute names.  Internal Dimensions attribute names start with '-', e.g. -AdmAttrNames.type; any other name is
 *  treated as a user-defined attribute. <p>
 *
 *  User-defined attribute values are read for Baseline, ChangeDocument, Item, Part, Product, User, WorkSet and Type objects.
 */
public class QueryAttrsCmd extends DBIOCmd {

    /**
     * Cached Class for AdmObject, filled by the constructor the first time one is built; later
     * constructions reuse it instead of calling classForName again.
     */
    static Class admObjectClass;
    static Class admObjectListClass;
    static Class filterClass;
    /**
     * Shared by the revise, use_super_query and multiple arguments, so only the first of those
     * three lookups actually calls classForName.
     */
    static Class booleanClass;
    /**
     * Unlike the others, this cache is filled only in internalPostExecute, when a type lookup
     * first builds a Type id.
     */
    static Class typeClass;

    /**
     *  Construct an attribute command.
     *  @exception    AttrException
     */
    public QueryAttrsCmd() throws AttrException {
        super();
        setAlias("WithAttrs.Query");
        // The only argument declared with true as its second parameter. execute treats any
        // non-String value as a List, which is why validateAttr limits this argument to those two
        // types.
        setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
        // The ternary stores the looked-up class in the static cache as a side effect, so the
        // assignment and the use happen in one expression.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", false, (admObjectClass != null ? admObjectClass :
                (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")))));
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObjectList", false, (admObjectListClass != null ? admObjectListClass :
                (admObjectListClass = classForName("solsario.adm.dimensions.objects.collections.AdmObjectList")))));
        setAttrDef(new CmdArgDef("-CmdArguments.filter", false, (filterClass != null ? filterClass :
                (filterClass = classForName("solsario.adm.dimensions.objects.collections.Filter")))));
        // Default FALSE matters: execute unboxes this with booleanValue, so an unset argument
        // still reads as false.
        setAttrDef(new CmdArgDef("-CmdArguments.revise", false, Boolean.FALSE, (booleanClass != null ? booleanClass :
                (booleanClass = classForName("java.lang.Boolean")))));
        // When true, user-defined names are left in the list for the SuperQuery instead of being
        // read by getUserDefinedAttributes, and a Product with user-defined names is rejected.
        setAttrDef(new CmdArgDef("-CmdArguments.use_super_query", false, Boolean.FALSE, (booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")))));
        // Passed on to WithAttrs.GetDefs. For Type objects it also stops definition defaults from
        // being copied in as values.
        setAttrDef(new CmdArgDef("-CmdArguments.multiple", false, Boolean.FALSE, (booleanClass != null ? booleanClass : 
            (booleanClass = classForName("java.lang.Boolean")))));
    }

    /**
     *  Validates an attribute change. This method overrides the super.validateAttr() method in order to validate attribute names being set. 
     *  Only -CmdArguments.attributeNames can be validated in this way.
     *  @param      name      The name of the attribute being changed.
     *  @param      attrDef  The attribute definition (value and type) of the attribute being validated.
     *  @param      attrValue  The new attribute value to be verified.
     *  @exception    AttrException    Thrown if the value cannot be set.
     *  @see #getAttrValue(String)  getAttrValue
     *  @see #setAttrValue(String,Object)  setAttrValue
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) 
    throws AttrException {
        // The base check runs first, so the generic type rules of the definition apply before the
        // name-specific rule below.
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.attributeNames")) {
            // Only the container type is checked; the elements of a List are not, and hasUserAttrs
            // later casts each one to String.
            if (!(attrValue instanceof java.lang.String) && !(attrValue instanceof java.util.List)) {
                throw new AttrException("Error: Attribute name should be a singular String or a List of String's", 
                                        attrDef, 
                                        attrValue);
            }
        }
    }

    /**
     * Copies the current SuperQuery row into admObj. Entry i-1 of the attribute map list describes
     * result column i, and its column type picks how that column is read and where it is stored.
     * Column types that match no branch set nothing.
     */
    protected void populateAdmObject(SuperQuery sq, AdmObject admObj, AdmBaseId baseId) 
    throws DimBaseException, AttrException, DBIOException, AdmObjectException, AdmException {
        Vector v = sq.getAttrMapList();
        // With no map list or no target object, nothing is set and the row is simply ignored.
        if ((v == null) || (admObj == null)) 
            return;

        AttributeMapEntry a = null;
        Class objType = null;
        // SuperQuery getters are 1-based, so with three map entries the loop reads columns 1 to 3
        // using list indexes 0 to 2.
        for (int i = 1; i <= v.size(); i++) {
            a = (AttributeMapEntry) v.get(i - 1);
            // A null entry still uses up its column number, so the columns after it stay aligned
            // with their entries.
            if (a == null) {
                continue;
            }

            // The object's own type is the default; an entry that names a type refers to another
            // object, and that type is used for any id built from the column.
            objType = admObj.getAdmBaseId().getObjType();
            if (a.getObjType() != null) {
                objType = a.getObjType();
            }

            // When the entry names a type, the spec belongs to a referenced object and becomes a
            // named attribute. Without one, the column is the object's own spec and goes through
            // setAdmSpec.
            if (a.getColumnType() == AttributeMapEntry.TYPE_UID_ADMSPEC) {
                if (a.getObjType() != null) {
                    AdmSpec admSpec = new AdmSpec(sq.getString(i), objType, baseId);
                    admObj.setAttrValue(a.getAttrName(), admSpec);
                } else {
                    // Only AdmUidObjectImpl objects can take their own spec here; for other
                    // classes this column is read and dropped.
                    if (admObj instanceof AdmUidObjectImpl) {
                        AdmSpec admSpec = null;
                        // If the object's raw uid is a twin, the new spec is made a twin linked
                        // back to that uid, so the two ids of the object refer to each other.
                        if ((((AdmUidObjectImpl) admObj).getAdmUidRaw() != null) && 
                                   (((AdmUidObjectImpl) admObj).getAdmUidRaw() instanceof AdmTwin)) {
                            admSpec = new AdmSpecTwin(sq.getString(i), objType, baseId);
                            ((AdmSpecTwin) admSpec).setTwin(((AdmUidObjectImpl) admObj).getAdmUidRaw());
                        } else {
                            admSpec = new AdmSpec(sq.getString(i), objType, baseId);
                        }
                        ((AdmUidObjectImpl) admObj).setAdmSpec(admSpec);
                    }
                }
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_ADMUID) {
                // Same split as for specs: with a named type the uid is stored as a reference
                // attribute, otherwise it becomes the object's own uid.
                if (a.getObjType() != null) {
                    AdmUid admUid = new AdmUid(sq.getLong(i), objType, baseId);
                    admObj.setAttrValue(a.getAttrName(), admUid);
                } else {
                    // This branch casts to AdmUidObjectImpl without a type check, so a map entry
                    // with no type and this column type requires such an object.
                    AdmUid admUid = null;
                    if ((((AdmUidObjectImpl) admObj).getAdmSpecRaw() != null) && 
                                   (((AdmUidObjectImpl) admObj).getAdmSpecRaw() instanceof AdmTwin)) {
                        admUid = new AdmUidTwin(sq.getLong(i), objType, baseId);
                        ((AdmUidTwin) admUid).setTwin(((AdmUidObjectImpl) admObj).getAdmSpecRaw());
                    } else {
                        admUid = new AdmUid(sq.getLong(i), objType, baseId);
                    }
                    // The object's own uid is stored through the object_uid attribute rather than
                    // through setAdmUidRaw.
                    admObj.setAttrValue("-AdmAttrNames.object_uid", admUid);
                }
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_SPECOBJ) { // resolve the referenced object by spec
                // The column holds the spec of a referenced object. That object is fetched with a
                // Creatable.GetObject command for the entry's type, which means one extra command
                // run for each row of such a column.
                AdmSpec admSpec = new AdmSpec(sq.getString(i), objType, baseId);
                Cmd cmd = AdmCmd.getCmd("Creatable.GetObject", objType);
                cmd.setAttrValue("-CmdArguments.AdmBaseId", admSpec);
                admObj.setAttrValue(a.getAttrName(), cmd.execute());
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_UIDOBJ) { // resolve the referenced object by uid
                long uid = sq.getLong(i);
                // Both -1 and 0 are read as no reference. The attribute is then set to null
                // explicitly instead of being left untouched.
                if ((uid != -1) && (uid != 0)) {
                    AdmUid admUid = new AdmUid(uid, objType, baseId);
                    Cmd cmd = AdmCmd.getCmd("Creatable.GetObject", objType);
                    cmd.setAttrValue("-CmdArguments.AdmBaseId", admUid);
                    admObj.setAttrValue(a.getAttrName(), cmd.execute());
                } else {
                    admObj.setAttrValue(a.getAttrName(), null);
                }
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_CLASS) {
                Class b = null;
                try {
                    // The column holds a class name. An unknown name leaves the attribute unset,
                    // not null, because the null check below skips setting it.
                    b = Class.forName(sq.getString(i));
                } catch (ClassNotFoundException ex) {
                    // ignore this since we're doing our best to get the class or set it to null
                    b = null;
                }
                if (b != null) 
                    admObj.setAttrValue(a.getAttrName(), b);
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_BOOLEAN) {
                // The number decode is true only for the number 1. The string decode accepts y,
                // yes or true in any case, and null reads as false. Other decodes set nothing.
                if (a.getColumnDecode() == AttributeMapEntry.DECODE_UID_NUMBER) {
                    // Only exactly 1 gives TRUE. For example, 0 and 2 both give FALSE.
                    admObj.setAttrValue(a.getAttrName(), new Boolean(sq.getLong(i) == 1));
                } else if (a.getColumnDecode() == AttributeMapEntry.DECODE_UID_STRING) {
                    String value = sq.getString(i);
                    if (value != null) {
                        value = value.toLowerCase();
                    }
                    Boolean tmp = Boolean.FALSE;
                    // For example, "YES" is lowercased to "yes" and gives TRUE, while "N", "1" and
                    // null all give FALSE.
                    if ((value != null) && (value.equals("y") || value.equals("yes") || value.equals("true"))) {
                        tmp = Boolean.TRUE;
                    }
                    admObj.setAttrValue(a.getAttrName(), tmp);
                }
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_INT) {
                // The column is read as an int and boxed. A SQL null comes through as whatever
                // getInt returns for it.
                admObj.setAttrValue(a.getAttrName(), new Integer(sq.getInt(i)));
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_LONG) {
                admObj.setAttrValue(a.getAttrName(), new Long(sq.getLong(i)));
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_OBJECT) {
                // The column value is stored as returned, with no conversion.
                admObj.setAttrValue(a.getAttrName(), sq.getObject(i));
            } else if (a.getColumnType() == AttributeMapEntry.TYPE_UID_STRING) {
                admObj.setAttrValue(a.getAttrName(), sq.getString(i));
            }
        }
    }

    /**
     *  Gets the requested attribute values of the given object or list of objects and sets them on those objects.
     *
     *  @return      Always null; the values are set on the queried object(s).
     */
    public Object execute() 
    throws DBIOException, DimBaseException, AdmException {
        // Validate the attributes
        validateAllAttrs();

        //Get arguments
        AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        // Exactly one of the single-object and list arguments must be given; the checks below
        // reject both being absent and both being present.
        AdmObjectList admObjList = (AdmObjectList) getAttrValue("-CmdArguments.AdmObjectList");
        // The three flags are unboxed without null checks, relying on the FALSE defaults the
        // constructor declared.
        boolean revise = ((Boolean) getAttrValue("-CmdArguments.revise")).booleanValue();
        boolean useSuperQuery = ((Boolean) getAttrValue("-CmdArguments.use_super_query")).booleanValue();
        boolean isMultiple = ((Boolean) getAttrValue("-CmdArguments.multiple")).booleanValue();

        //Validate arguments
        if ((admObj == null) && (admObjList == null)) {
            throw new DBIOException("Must specify an object or a list of objects!");
        } else if ((admObj != null) && (admObjList != null)) {
            throw new DBIOException("Cannot specify an object and a list of objects!");
        }
        if (admObjList != null) {
            // An empty list is rejected before its first element is read.
            if (admObjList.size() == 0) {
                throw new DBIOException("Must specify at least one object!");
            }
            // From here on the first element represents the whole list. Its class drives the
            // attribute maps and the query object type, and its scope gives baseId, so the list is
            // expected to hold objects of one class and scope.
            admObj = (AdmObject) admObjList.get(0);
        }

        // The filter is only handed on to the user-defined attribute definition lookup and to the
        // hooks.
        Filter filter = (Filter) getAttrValue("-CmdArguments.filter");
        List attrNames = null;
        // A single name is wrapped in a new Vector, and a List is copied, so later removals by the
        // stages never change the caller's argument.
        if (getAttrValue("-CmdArguments.attributeNames") instanceof java.lang.String) {
            attrNames = new Vector();
            attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
        } else {
            attrNames = new Vector((List) getAttrValue("-CmdArguments.attributeNames"));
        }

        // baseId becomes the uid of the object's scope object when that object is uid-based, and
        // stays null otherwise. It is passed as the scope of every SuperQuery and every id built
        // from results.
        AdmBaseId baseId = null;
        if (admObj.getAdmBaseId().getScope() != null) {
            AdmObject scopeObj = AdmHelperCmd.getObject(admObj.getAdmBaseId().getScope());
            if (scopeObj instanceof AdmUidObject) {
                baseId = ((AdmUidObject) scopeObj).getAdmUid();
            }
        }

        if (attrNames.size() > 0) {
            // Pre Execute Hook
            if (admObjList != null) {
                // For a list, the hooks run over every object, and the returned names come from
                // the last object of the last batch.
                attrNames = internalPreExecuteList(admObjList, filter, attrNames, 
                                                   baseId, revise, isMultiple, useSuperQuery);
            } else {
                // Both hooks run with removeAttrs true, and each returns a list with the names it
                // has handled taken out.
                attrNames = internalPreExecute(admObj, filter, attrNames, true);
                attrNames = internalPreExecuteSQ(admObj, filter, attrNames, 
                                                 baseId, true, revise, isMultiple, useSuperQuery);
            }
        }

        // Query the remaining attributes with a SuperQuery
        if (attrNames.size() > 0) {
            SuperQuery sq = null;
            // The maps are built once from the first object's class and names; only the first map
            // is passed to the queries.
            Map[] attrMaps = CmdUtils.constructAttrMaps(admObj.getClass(), attrNames);

            // Query for attributes
            if (admObjList != null) {
                // sqAttrNames keeps the pre-query names for every batch. attrNames is overwritten
                // by each batch's readStartWithAttrs result, so the names left afterwards come
                // from the last batch that ran its query.
                List sqAttrNames = attrNames;
                if (admObj instanceof AdmUidObject) {
                    // Query by uid in batches of 1000 objects
                    int curIndex = 0;
                    List curObjList = null;
                    while (curIndex < admObjList.size()) {
                        curIndex += 1000;
                        if (curIndex > admObjList.size()) {
                            curObjList = admObjList.subList(curIndex - 1000, admObjList.size());
                        } else {
                            curObjList = admObjList.subList(curIndex - 1000, curIndex);
                        }

                        // construct the super-query attributes
                        sq = new SuperQuery();
                        sq.setFlags(8192);
                        sq.setObjectType(admObj.getClass());
                        sq.setScope(baseId);
                        // The uid is selected first, so the row loop can read it back from column
                        // 1 and find the object it belongs to.
                        sq.addSelect("-AdmAttrNames.object_uid");
                        // curIndex has already advanced, so an unsupported query skips just this
                        // batch and the loop moves on or ends.
                        if (!sq.isSupported()) 
                            continue;
                        // One query covers the whole batch by matching any of its uids, instead of
                        // one query per object.
                        sq.addWhere("-AdmAttrNames.object_uid", CmdUtils.getUidList(curObjList), 8);
                        sq.addSelect(sqAttrNames, attrMaps[0]);
                        // end attribute construction
                        attrNames = sq.readStartWithAttrs(sqAttrNames);
 
                        while (sq.read()) {
                            // find the object for this row's uid and populate it
                            populateAdmObject(sq, CmdUtils.getObjectFromList(new Long(sq.getLong(1)), curObjList), baseId);
                        }
                    }
                } else {
                    // Objects without uids cannot be batched by uid, so each one gets its own
                    // query filtered by its spec.
                    for (int i = 0; i < admObjList.size(); i++) {
                        admObj = (AdmObject) admObjList.get(i);
                        sq = new SuperQuery();
                        sq.setFlags(8192);
                        sq.setObjectType(admObj.getClass());
                        sq.setScope(baseId);
                        sq.addSelect("-AdmAttrNames.object_spec");
                        if (!sq.isSupported()) 
                            continue;
                        sq.addWhere("-AdmAttrNames.object_spec", admObj.getAdmSpec().getSpec());
                        sq.addSelect(sqAttrNames, attrMaps[0]);
                        // end attribute construction
                        attrNames = sq.readStartWithAttrs(sqAttrNames);
                        
                        // global attribute definitions only take the rows whose spec matches the object
                        if (admObj instanceof GlobalAttributeDefinition) {
                            while (sq.read()) {
                                String spec = sq.getString(1);
                                if ((spec != null) && (spec.equals(admObj.getAdmSpec().getSpec()))) {
                                    populateAdmObject(sq, admObj, baseId);
                                }
                            }
                        } else {
                            while (sq.read()) {
                                populateAdmObject(sq, admObj, baseId);
                            }
                        }
                    }
                    // The loop reassigned admObj to each element, so this restores the first
                    // element, which represents the list for the rest of execute.
                    admObj = (AdmObject) admObjList.get(0);
                }
            } else {
                sq = new SuperQuery();
                sq.setFlags(8192);
                sq.setObjectType(admObj.getClass());
                sq.setScope(baseId);
                // The selected identity column follows the object's kind: uid for uid-based
                // objects, spec for the rest.
                if (admObj instanceof AdmUidObject) {
                    sq.addSelect("-AdmAttrNames.object_uid");
                } else {
                    sq.addSelect("-AdmAttrNames.object_spec");
                }

                // If the query is not supported, attrNames is left as it was and every name goes
                // on to the post-execute hooks.
                if (sq.isSupported()) {
                    if (admObj instanceof AdmUidObject) {
                        if (admObj instanceof AdmUidObjectImpl) {
                            // The uid filter is used only when the object already holds a raw uid;
                            // otherwise the spec is used, so an object whose uid is not yet known
                            // is still found.
                            if (((AdmUidObjectImpl) admObj).getAdmUidRaw() != null) {
                                sq.addWhere("-AdmAttrNames.object_uid", ((AdmUidObject) admObj).getAdmUid().toString());
                            } else {
                                sq.addWhere("-AdmAttrNames.object_spec", admObj.getAdmSpec().getSpec());
                            }
                        } else {
                            sq.addWhere("-AdmAttrNames.object_uid", ((AdmUidObject) admObj).getAdmUid().toString());
                        }
                    } else {
                        sq.addWhere("-AdmAttrNames.object_spec", admObj.getAdmSpec().getSpec());
                    }
                    sq.addSelect(attrNames, attrMaps[0]);
                
                    // end attribute construction
                    attrNames = sq.readStartWithAttrs(attrNames);
                    while (sq.read()) {
                        populateAdmObject(sq, admObj, baseId);
                    }
                }
            }
        }

        // Only names still unserved reach the post-execute hooks, which handle the id and type
        // attributes.
        if (attrNames.size() > 0) {
            if (admObjList != null) {
                attrNames = internalPostExecuteList(admObjList, filter, attrNames);
            } else {
                attrNames = internalPostExecute(admObj, filter, attrNames);
            }
        }

        // anything left other than user-defined attributes is an invalid attribute
        hasUserAttrs(attrNames, true, false);
        if (attrNames.size() > 0) {
            // Only the first leftover name is reported. For example, if ["-AdmAttrNames.foo",
            // "-AdmAttrNames.bar"] remain, the exception names -AdmAttrNames.foo.
            throw new DimInvalidAttributeException((String) attrNames.get(0));
        }

        // Callers read the results from the queried objects themselves.
        return null;
    }

    /**
     *  Runs the pre-execute hooks over a list of admObjects in batches of 1000 objects.
     */
    protected List internalPreExecuteList(AdmObjectList admObjList, Filter filter, List attrNames, 
                                          AdmBaseId baseId, boolean revise, boolean isMultiple, boolean useSuperQuery)
    throws DBIOException, DimBaseException, AdmException {
        // ret stays null for an empty list. Otherwise it holds the result of the last batch only.
        List ret = null;
        //Batching code
        int curIndex = 0;
        AdmObjectList curObjList = null;
        while (curIndex < admObjList.size()) {
            // Same 1000-object slicing as in execute. Each batch is wrapped in a new
            // AdmObjectListImpl so the hooks receive an AdmObjectList.
            curIndex += 1000;
            if (curIndex > admObjList.size()) {
                curObjList = new AdmObjectListImpl(admObjList.subList(curIndex - 1000, admObjList.size()));
            } else {
                curObjList = new AdmObjectListImpl(admObjList.subList(curIndex - 1000, curIndex));
            }
            //Begin curObjList related stuff
            ret = internalPreExecuteBatchedList(curObjList, filter, new Vector(attrNames), 
                                                baseId, revise, isMultiple, useSuperQuery);
        }
        //End batching code
        return ret;
    }

    /**
     * Runs both pre-execute hooks for each object in a batch, so every object gets its
     * user-defined attributes loaded. Only the last object's returned name list is kept and
     * returned.
     */
    protected List internalPreExecuteBatchedList(AdmObjectList admObjList, Filter filter, List attrNames, 
                                                 AdmBaseId baseId, boolean revise, boolean isMultiple, 
                                                 boolean useSuperQuery)
    throws DBIOException, DimBaseException, AdmException {
        //iterate through entire list
        for (int i = 0; i < admObjList.size(); i++) {
            // The last object runs with removeAttrs true and its result replaces attrNames. For
            // earlier objects the returned lists are discarded, so attrNames stays the batch's
            // original copy while they run.
            if (i == admObjList.size() - 1) {
                //last object
                attrNames = internalPreExecute((AdmObject) admObjList.get(i), 
                                               filter, attrNames, true);
                attrNames = internalPreExecuteSQ((AdmObject) admObjList.get(i), 
                                                 filter, attrNames, baseId, true, revise, 
                                                 isMultiple, useSuperQuery);
            } else {
                // internalPreExecuteSQ works on its own copy of the names, so the discarded calls
                // do not change attrNames.
                internalPreExecute((AdmObject) admObjList.get(i), filter, attrNames, false);
                internalPreExecuteSQ((AdmObject) admObjList.get(i), filter, attrNames, 
                                     baseId, false, revise, isMultiple, useSuperQuery);
            }
        }
        return attrNames;
    }

    /**
     *  Runs the post-execute hooks over a list of admObjects in batches of 1000 objects.
     */
    protected List internalPostExecuteList(AdmObjectList admObjList, Filter filter, List attrNames)
    throws DBIOException, DimBaseException, AdmException {
        // Mirrors internalPreExecuteList: same batching, a fresh copy of the names per batch, and
        // the result of the last batch is returned.
        List ret = null;
        //Batching code
        int curIndex = 0;
        AdmObjectList curObjList = null;
        while (curIndex < admObjList.size()) {
            curIndex += 1000;
            if (curIndex > admObjList.size()) {
                curObjList = new AdmObjectListImpl(admObjList.subList(curIndex - 1000, admObjList.size()));
            } else {
                curObjList = new AdmObjectListImpl(admObjList.subList(curIndex - 1000, curIndex));
            }
            //Begin curObjList related stuff
            ret = internalPostExecuteBatchedList(curObjList, filter, new Vector(attrNames));
        }
        //End batching code
        return ret;
    }

    /**
     * Every object is passed to internalPostExecute, but only the last call's reduced list is
     * kept. Earlier calls see the full batch list because internalPostExecute copies it before
     * removing names.
     */
    protected List internalPostExecuteBatchedList(AdmObjectList admObjList, Filter filter, List attrNames)
    throws DBIOException, DimBaseException, AdmException {
        //iterate through entire list
        for (int i = 0; i < admObjList.size(); i++) {
            // This is the reverse form of the last-object test in internalPreExecuteBatchedList;
            // both send every object except the last down the discard branch.
            if (i < admObjList.size() - 1) {
                internalPostExecute((AdmObject) admObjList.get(i), filter, attrNames);
            } else {
                //last object
                attrNames = internalPostExecute((AdmObject) admObjList.get(i), filter, attrNames);
            }
        }
        return attrNames;
    }

    /**
     *  This method is meant to be called before any subcommand calls are ever initiated.
     */
    protected List internalPreExecute(AdmObject admObj, Filter filter, List origAttrNames, boolean removeAttrs)
    throws DBIOException, DimBaseException, AdmException {
        // Handle uid and spec case
        if (origAttrNames.contains("-AdmAttrNames.object_uid") && 
                   origAttrNames.contains("-AdmAttrNames.object_spec")) {
            // A uid and a spec cannot be asked for in one call. The check runs before any query,
            // so nothing is set on the object when it fails.
            throw new DimInvalidAttributeException("-AdmAttrNames.object_spec" + "," + 
                                                   "-AdmAttrNames.object_uid" + " - " + 
                                                   "Cannot query for both specification and uid!");
        }
        // The same list instance is returned unchanged, so the caller's list is not copied by this
        // hook.
        return origAttrNames;
    }

    /**
     *  This method is meant to be called before any subcommand calls are ever initiated.
     */
    protected List internalPreExecuteSQ(AdmObject admObj, Filter filter, List origAttrNames, AdmBaseId baseId, 
                                        boolean removeAttrs, boolean revise, boolean isMultiple, boolean useSuperQuery)
    throws DBIOException, DimBaseException, AdmException {
        // The copy is what hasUserAttrs removes names from, so the caller's list is untouched and
        // the returned list lacks the user-defined names.
        List attrNames = new Vector(origAttrNames);
        // Get user-defined attributes
        // Superquery part
        if (useSuperQuery && admObj instanceof Product) {
            HasUserAttrs hasUserAttrs = hasUserAttrs(attrNames, true, true);
            if (hasUserAttrs.hasUserAttrs()) {
                throw new UnsupportedOperationException("Cannot currently use SuperQuery for product level user attrs!");
            }
        }
        // Without use_super_query, user-defined names are read directly. The object is cast to
        // AdmUidObject, so it must be uid-based.
        if (!useSuperQuery) {
            HasUserAttrs hasUserAttrs = hasUserAttrs(attrNames, true, true);
            if (hasUserAttrs.hasUserAttrs()) {
                // The numbers marker found by hasUserAttrs decides whether values are stored under
                // attribute numbers or under names.
                getUserDefinedAttributes((AdmUidObject) admObj, filter, hasUserAttrs.usesNumbers(), revise, isMultiple, 
                                         hasUserAttrs.getUserAttrNames());
            }
        }
        return attrNames;
    }

    /**
     *  This method is meant to be called after all subcommand calls are ever initiated.
     */
    protected List internalPostExecute(AdmObject admObj, Filter filter, List origAttrNames)
    throws DBIOException, DimBaseException, AdmException {
        // Works on a copy so the names it handles can be removed without changing the caller's
        // list.
        List attrNames = new Vector(origAttrNames);
        if (attrNames.contains("-AdmAttrNames.id")) {
            // For the id attribute, the cached raw spec and the uid's twin link are cleared, so
            // the spec has to be derived again.
            attrNames.remove("-AdmAttrNames.id");
            if (admObj instanceof AdmUidObjectImpl) {
                ((AdmUidObjectImpl) admObj).setAdmSpecRaw(null);
                if (((AdmUidObjectImpl) admObj).getAdmUid() instanceof AdmUidTwin) {
                    ((AdmUidTwin) ((AdmUidObjectImpl) admObj).getAdmUid()).setTwin(null);
                }
            }
            admObj.getAdmSpec(); // make sure the spec is set again immediately
        }

        // Get object types
        if (attrNames.contains("-AdmAttrNames.type")) {
            attrNames.remove("-AdmAttrNames.type");
            String productName = null;
            String typeName = null;
            // Product and User objects get fixed product and type names below, so their names are
            // not read from attributes here.
            if (!(admObj instanceof Product) && !(admObj instanceof User)) {
                productName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
                typeName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.type_name");
            }
            DBIO query = null;
            // The query number depends on the object's class, tested in this order. Product and
            // User share one query and bind a leading "P" or "U" before the product and type
            // names.
            if (admObj instanceof ChangeDocument) {
                query = new DBIO(1009);
            } else if (admObj instanceof Item) {
                query = new DBIO(1003);
            } else if (admObj instanceof WorkSet) {
                query = new DBIO(1012);
            } else if (admObj instanceof Baseline) {
                query = new DBIO(1039);
            } else if (admObj instanceof Part) {
                query = new DBIO(1040);
            } else if (admObj instanceof Product) {
                query = new DBIO(1198);
                productName = (String) AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.product_name");
                typeName = "PRODUCT";
                query.bindInput("P");
            } else if (admObj instanceof User) {
                query = new DBIO(1198);
                productName = "$GENERIC";
                typeName = "USER";
                query.bindInput("U");
            } else {
                // Any other class cannot have its type looked up, and the request fails instead of
                // being left as an unserved name.
                throw new DimInvalidAttributeException("-AdmAttrNames.type" + 
                                                       " - " + 
                                                       "Object type is not supported for type lookup!");
            }
            // Bind order follows the query's inputs: any class letter, then the product name, then
            // the type name.
            query.bindInput(productName);
            query.bindInput(typeName);
            query.readStart();
            // Only the first row is used. If no row comes back, the type attribute stays unset
            // even though its name has been removed from the list.
            if (query.read()) {
                // The Type gets a uid from column 1 and a spec built as product:type-className.
                // For a Product in product "PRJ" that is
                // "PRJ:PRODUCT-solsario.adm.dimensions.objects.Product".
                AdmObject type = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(query.getLong(1), 
                                                                                  (typeClass != null ? typeClass : (typeClass = classForName("solsario.adm.dimensions.objects.Type"))), 
                                                                                  null, 
                                                                                  AdmHelperCmd.newAdmBaseId(productName + ":" + typeName + "-" + admObj.getClass().getName(), (typeClass != null ? typeClass : (typeClass = classForName("solsario.adm.dimensions.objects.Type"))), null, null)));
                // Column 2 is the type description; columns 3 to 8 describe the lifecycle built
                // below.
                type.setAttrValue("-AdmAttrNames.description", query.getString(2));

                // The LifeCycle is built only to carry these column values; of all of them, only
                // its id attribute is copied onto the type.
                LifeCycle chdocLifeCycle = new LifeCycle(query.getString(3));
                chdocLifeCycle.setAttrValue("-AdmAttrNames.description", query.getString(4));
                chdocLifeCycle.setAttrValue("-AdmAttrNames.originator", query.getString(5));
                chdocLifeCycle.setAttrValue("-AdmAttrNames.create_date", query.getString(6));
                chdocLifeCycle.setAttrValue("-AdmAttrNames.user_name", query.getString(7));
                chdocLifeCycle.setAttrValue("-AdmAttrNames.update_date", query.getString(8));
                // Items and change documents return permission columns 9 to 14 and the template at
                // 15. Other classes have the template at column 9.
                if ((admObj instanceof Item) || (admObj instanceof ChangeDocument)) {
                    // Any value starting with "Y" gives true. For example, "Yes" is true, while
                    // "N", "y" and null are false.
                    type.setAttrValue("-AdmAttrNames.cm_rules_are_enabled", new Boolean(query.getString(9) != null && query.getString(9).startsWith("Y") ? true : false));
                    type.setAttrValue("-AdmAttrNames.type_perm_update_attrs", query.getString(10)); 
                    type.setAttrValue("-AdmAttrNames.type_perm_relate_parts", query.getString(11));
                    type.setAttrValue("-AdmAttrNames.type_perm_relate_chdocs", query.getString(12));
                    type.setAttrValue("-AdmAttrNames.type_perm_relate_itemsa", query.getString(13));
                    type.setAttrValue("-AdmAttrNames.type_perm_relate_itemsr", query.getString(14));
                    type.setAttrValue("-AdmAttrNames.type_template2", new Integer(query.getInt(15)));
                } else {
                    type.setAttrValue("-AdmAttrNames.type_template2", new Integer(query.getInt(9)));
                }
                type.setAttrValue("-AdmAttrNames.lifecycle_id", chdocLifeCycle.getAttrValue("-AdmAttrNames.id"));
                admObj.setAttrValue("-AdmAttrNames.type", type);
            }
            // The query is closed whether or not a row was found.
            query.close();
        }

        // The returned copy no longer contains the id and type names it handled.
        return attrNames;
    }

    /**
     *  Queries for and sets the AdmSpec associated with the AdmUidObject admObj.
     */
    protected void queryAdmSpec(AdmObject admObj, String sql, boolean bindUid) 
    throws DBIOException, DimBaseException, AdmException {
        // Builds the spec from the given SQL using the object's uid attribute for the type and
        // scope. If several rows come back, the last one wins, and no row at all raises an
        // exception. The object must be an AdmUidObjectImpl.
        AdmSpec admSpec = null;
        AdmUid admUid = (AdmUid) AdmHelperCmd.getAttributeValue(admObj, 
                                                                "-AdmAttrNames.object_uid");
        //query database
        DBIO query = new DBIO(sql);
        // bindUid tells whether the SQL expects the uid number as its one input.
        if (bindUid) {
            query.bindInput(admUid.getUid());
        }
        query.readStart();
        while (query.read()) {
            admSpec = new AdmSpec(query.getString(1), admUid.getObjType(), admUid.getScopeObjects());
        }
        if (admSpec == null) {
            throw new DBIOException("Query for specification failed!");
        }
        ((AdmUidObjectImpl) admObj).setAdmSpec(admSpec);
    }

    /**
     *  Queries for and sets the AdmSpec associated with the AdmUidObject admObj.
     */
    protected void queryAdmSpec(AdmObject admObj, int queryNo, boolean bindUid) 
    throws DBIOException, DimBaseException, AdmException {
        // Same as the SQL-text version, but the query is picked by number instead of by statement
        // text.
        AdmSpec admSpec = null;
        AdmUid admUid = (AdmUid) AdmHelperCmd.getAttributeValue(admObj, 
                                                                "-AdmAttrNames.object_uid");
        //query database
        DBIO query = new DBIO(queryNo);
        if (bindUid) {
            query.bindInput(admUid.getUid());
        }
        query.readStart();
        while (query.read()) {
            admSpec = new AdmSpec(query.getString(1), admUid.getObjType(), admUid.getScopeObjects());
        }
        if (admSpec == null) {
            throw new DBIOException("Query for specification failed!");
        }
        ((AdmUidObjectImpl) admObj).setAdmSpec(admSpec);
    }

    /**
     *  Queries for and sets the AdmUid associated with the AdmUidObject admObj.
     */
    protected void queryAdmUid(AdmObject admObj, String sql) 
    throws DBIOException, DimBaseException, AdmException {
        // Builds the uid from the first column of each row, taking its type and scope from the
        // object's spec attribute. The last row wins and no row raises an exception.
        AdmUid admUid = null;
        AdmSpec admSpec = (AdmSpec) AdmHelperCmd.getAttributeValue(admObj, 
                                                                   "-AdmAttrNames.object_spec");
        //query database
        DBIO query = new DBIO(sql);
        query.readStart();
        while (query.read()) {
            admUid = new AdmUid(query.getLong(1), admSpec.getObjType(), admSpec.getScopeObjects());
        }
        if (admUid == null) {
            throw new DBIOException("Query for uid failed!");
        }
        // set internal uid
        ((AdmUidObjectImpl) admObj).setAdmUidRaw(admUid);
        // attr
        admObj.setAttrValue("-AdmAttrNames.object_uid", admUid);
    }

    /**
     *  Queries for and sets the AdmUid associated with the AdmUidObject admObj.
     */
    protected void queryAdmUid(AdmObject admObj, int queryNo, List inputs) 
    throws DBIOException, DimBaseException, AdmException {
        // Query-number form of the uid lookup; inputs are bound in list order, and a null or empty
        // list binds nothing.
        AdmUid admUid = null;
        AdmSpec admSpec = (AdmSpec) AdmHelperCmd.getAttributeValue(admObj, 
                                                                   "-AdmAttrNames.object_spec");
        //query database
        DBIO query = new DBIO(queryNo);
        if (inputs != null && !inputs.isEmpty()) {
            for (Iterator iter = inputs.iterator(); iter.hasNext(); ) {
                query.bindInput(iter.next());
            }
        }
        query.readStart();
        while (query.read()) {
            admUid = new AdmUid(query.getLong(1), admSpec.getObjType(), admSpec.getScopeObjects());
        }
        if (admUid == null) {
            throw new DBIOException("Query for uid failed!");
        }
        // set internal uid
        ((AdmUidObjectImpl) admObj).setAdmUidRaw(admUid);
        // attr
        admObj.setAttrValue("-AdmAttrNames.object_uid", admUid);
    }

    // Determines if user-defined attributes or the -AdmAttrNames.user_defined_attributes attribute appear within 
    // the list of attribute names
    private HasUserAttrs hasUserAttrs(List attrNames, boolean remove, boolean getUserAttrNames) {
        // With remove true, matching names are taken out of attrNames itself, so callers pass a
        // list they own. With getUserAttrNames true, the matching names are also collected in
        // order.
        boolean foundUserAttr = false;
        boolean useNumbers = false;
        List userAttrNames = null;
        String attrName = null;
        // After a removal, i is stepped back so the next name, which has shifted down, is not
        // skipped. For ["a","b"], removing "a" at 0 sets i to -1, and the loop then reads "b" at
        // 0.
        for (int i = 0; i < attrNames.size(); i++) {
            attrName = (String) attrNames.get(i);
            // Null and empty names are neither counted nor removed.
            if (attrName != null && attrName.length() > 0) {
                // The numbers marker only switches on number keys; it is not counted as a
                // user-defined attribute and is not collected.
                if (attrName.equals("-AdmAttrNames.user_defined_attributes_numbers")) {
                    useNumbers = true;
                    if (remove) {
                        attrNames.remove(i);
                        i--;
                    }
                } else if (attrName.equals("-AdmAttrNames.user_defined_attributes") || 
                                  attrName.charAt(0) != '-') {
                    foundUserAttr = true;
                    if (getUserAttrNames) {
                        if (userAttrNames == null) userAttrNames = new Vector();
                        userAttrNames.add(attrNames.get(i));
                    }
                    if (remove) {
                        attrNames.remove(i);
                        i--;
                    }
                }
            }
        }
        // userAttrNames stays null when nothing matched or collection was off.
        return new HasUserAttrs(foundUserAttr, useNumbers, userAttrNames);
    }

    /**
     * Immutable result of one hasUserAttrs scan: whether any user-defined name was found, whether
     * number keys were asked for, and which names were collected.
     */
    class HasUserAttrs {
        private boolean _hasUserAttrs;
        public boolean hasUserAttrs() {
            return _hasUserAttrs;
        }
        private boolean _usesNumbers;
        public boolean usesNumbers() {
            return _usesNumbers;
        }
        private List _userAttrNames;
        public List getUserAttrNames() {
            return _userAttrNames;
        }
        {
            // The instance initializer runs before the constructor body, which then overwrites all
            // three values.
            _hasUserAttrs = false;
            _usesNumbers = false;
            _userAttrNames = null;
        }
        public HasUserAttrs(boolean userAttrs, boolean numbers, List userAttrNames) {
            _hasUserAttrs = userAttrs;
            _usesNumbers = numbers;
            _userAttrNames = userAttrNames;
        }
    }

    /**
     *  Gets the user-defined attributes of the AdmUidObject admUidObj and sets them as attributes within admUidObj.
     */
    private void getUserDefinedAttributes(AdmUidObject admUidObj, Filter filter, boolean useNumbers, boolean revise, 
                                          boolean isMultiple, List userAttrNames)
    throws DBIOException, DimBaseException, AdmException {
        // The names are copied, and the numbers marker is appended so the definition lookup also
        // sees that number keys were asked for.
        List attrNames = new Vector();
        attrNames.addAll(userAttrNames);
        if (useNumbers) {
            attrNames.add("-AdmAttrNames.user_defined_attributes_numbers");
        }
        // Query for attribute definitions
        Cmd cmd = AdmCmd.getCmd("WithAttrs.GetDefs", admUidObj);
        cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
        cmd.setAttrValue("-CmdArguments.filter", filter);
        if (isMultiple) {
            cmd.setAttrValue("-CmdArguments.multiple", Boolean.TRUE);
        }
        List attrdefsWithNulls = (List) cmd.execute();
        List attrdefs = new ArrayList();
        // Null slots in the returned definitions are dropped, so index i of attrdefs always refers
        // to a real definition.
        for (int j = 0; j < attrdefsWithNulls.size(); j++) {
            if (attrdefsWithNulls.get(j) != null) {
                attrdefs.add(attrdefsWithNulls.get(j));
            }
        }

        if ((attrdefs != null) && (attrdefs.size() > 0)) {
            // Query for data
            AttributeDefinition attrdef = null;
            HashMap attributes = new HashMap();
            // Type objects have no values to read; each attribute is filled from its definition's
            // default instead, unless multiple is set.
            if (admUidObj instanceof Type) {
                for (int i = 0; i < attrdefs.size(); i++) {
                    attrdef = (AttributeDefinition) attrdefs.get(i);
                    Attribute attribute = new Attribute();
                    attribute.setAttributeDefinition(attrdef);
                    attribute.setAttrNo(attrdef.getAttrNo());
                    // A non-empty String default becomes one value and a non-empty List default
                    // adds all of its values. Empty defaults add nothing.
                    if (attrdef.getDefaultValue() != null && !isMultiple) {
                        Vector attrvalues = attribute.getAttrValues();
                        if (attrdef.getDefaultValue() instanceof String && 
                                   ((String) attrdef.getDefaultValue()).length() > 0) {
                            attrvalues.add(attrdef.getDefaultValue());
                        } else if (attrdef.getDefaultValue() instanceof java.util.List && 
                                   ((List) attrdef.getDefaultValue()).size() > 0) {
                            attrvalues.addAll((List) attrdef.getDefaultValue());
                        }
                    }
                    attributes.put(attrdef.getName(), attribute);
                } 
            } else {
                // For other classes, one SQL statement reads every attribute at once: the seq
                // column plus one truncated column per definition. For attribute number 5 with
                // maximum length 40 the added text is ", SUBSTR(oa.attr_5,1,40)", and definition i
                // is read back from column i+2.
                String temp = "";
                String attrQuery = "SELECT oa.seq";
                for (int i = 0; i < attrdefs.size(); i++) {
                    attrdef = (AttributeDefinition) attrdefs.get(i);
                    Attribute attribute = new Attribute();
                    attribute.setAttributeDefinition(attrdef);
                    attribute.setAttrNo(attrdef.getAttrNo());
                    attributes.put(attrdef.getName(), attribute);
                    temp = ", SUBSTR(oa.attr_" + attrdef.getAttrNo() + ",1," + attrdef.getMaxLength() + ")";
                    attrQuery += temp;
                }

                // The table depends on the object's class. Product shares the part table and is
                // matched through its top part's uid.
                temp = " FROM ";
                if (admUidObj instanceof Baseline) {
                    temp += "bln_attributes";
                } else if (admUidObj instanceof ChangeDocument) {
                    temp += "cm_attributes";
                } else if (admUidObj instanceof Item) {
                    temp += "item_attributes";
                } else if ((admUidObj instanceof Part) || (admUidObj instanceof Product)) {
                    temp += "part_attributes";
                } else if (admUidObj instanceof User) {
                    temp += "sysobj_attributes";
                } else if (admUidObj instanceof WorkSet) {
                    temp += "ws_attributes";
                }
                temp += " oa WHERE oa.";
                if (admUidObj instanceof Baseline) {
                    temp += "obj_uid=";
                } else if (admUidObj instanceof ChangeDocument) {
                    temp += "ch_uid=";
                } else if (admUidObj instanceof Item) {
                    temp += "obj_uid=";
                } else if ((admUidObj instanceof Part) || (admUidObj instanceof Product)) {
                    temp += "obj_uid=";
                } else if (admUidObj instanceof User) {
                    temp += "obj_uid=";
                } else if (admUidObj instanceof WorkSet) {
                    temp += "obj_uid=";
                }
                if (admUidObj instanceof Product) {
                    AdmUidObject part = (AdmUidObject) CmdUtils.getTopPartOfProduct(admUidObj);
                    temp += part.getAdmUid().toString();
                } else {
                    temp += admUidObj.getAdmUid().toString();
                }
                // Only rows with seq 0 or higher are read, in ascending seq order, so multi-valued
                // attributes collect their values in sequence order.
                temp += " AND oa.seq >= 0 ORDER BY oa.seq";
                attrQuery += temp;
                DBIO query1 = new DBIO(attrQuery);
                query1.readStart();
                Vector attrvalues = null;
                while (query1.read()) {
                    int seq = query1.getInt(1);
                    for (int i = 0; i < attrdefs.size(); i++) {
                        Attribute attribute = (Attribute) attributes.get(((AttributeDefinition) attrdefs.get(i)).getName());
                        attrvalues = attribute.getAttrValues();
                        attrdef = attribute.getAttributeDefinition(); 
                        // When revise is set, only definitions marked for all revisions or the
                        // previous revision are read from the row; the others get their default
                        // added once for each row read.
                        if (!revise || (revise && attrdef.isAllRevisions()) || (revise && attrdef.isPrevRevision())) {
                            String value = query1.getString(i+2);
                            // A SQL null is stored as an empty string, so positions in
                            // multi-valued lists are kept.
                            if (value == null) 
                                value = "";
                            // Single-valued attributes take only the row with seq 1; multi-valued
                            // ones take a value from every row.
                            if (attrdef.isMultiValued() || (seq == 1)) {
                                attrvalues.add(value);
                            }
                        } else {
                            if (attrdef.getDefaultValue() != null) {
                                if (attrdef.getDefaultValue() instanceof String && 
                                       ((String) attrdef.getDefaultValue()).length() > 0) {
                                    attrvalues.add(attrdef.getDefaultValue());
                                } else if (attrdef.getDefaultValue() instanceof java.util.List && 
                                                  ((List) attrdef.getDefaultValue()).size() > 0) {
                                   attrvalues.addAll((List) attrdef.getDefaultValue());
                                }
                            }
                        }
                    }
                }

                // trim trailing empty values of multi-valued attributes
                for (int i = 0; i < attrdefs.size(); i++) {
                    Attribute attribute = (Attribute) attributes.get(((AttributeDefinition) attrdefs.get(i)).getName());
                    attrvalues = attribute.getAttrValues();
                    attrdef = attribute.getAttributeDefinition(); 
                    if (attrdef.isMultiValued()) {
                        int lastNonEmpty;
                        // Trailing empty values are dropped, but index 0 is always kept. For
                        // example, ["A","",""] becomes ["A"], and ["",""] becomes [""]. An empty
                        // list starts at -1, skips the loop and is set to size 0.
                        for (lastNonEmpty = attrvalues.size() - 1; lastNonEmpty > 0; lastNonEmpty--) {
                            Object obj = attrvalues.get(lastNonEmpty);
                            if (!(obj == null || obj.equals(""))) 
                                break;
                        }
                        attrvalues.setSize(lastNonEmpty + 1);
                    }
                }
            }
            // With number keys each attribute is stored under its number as text, for example "5";
            // otherwise under its definition name.
            for (int i = 0; i < attrdefs.size(); i++) {
                attrdef = (AttributeDefinition) attrdefs.get(i);
                Attribute attribute = (Attribute) attributes.get(attrdef.getName());
                if (useNumbers) {
                    admUidObj.setAttrValue(String.valueOf(attrdef.getAttrNo()), attribute);
                } else {
                    admUidObj.setAttrValue(attrdef.getName(), attribute);
                }
            }
        }
    }

    /**
     *  Update the given set of attributes to be set as post-SuperQuery attributes.
     */
    protected Set updateAttrSet(Set attrSet, List attrNames, String attrName) {
        // Moves attrName from the list into the set, creating the set only when a name is actually
        // moved. If the name is absent, the set is returned as given, possibly still null, so
        // callers must keep the returned reference.
        if (attrNames.remove(attrName)) {
            if (attrSet == null) {
                attrSet = new HashSet();
            }
            attrSet.add(attrName);
        }
        return attrSet;
    }
   
    /**
     * Turns the checked ClassNotFoundException into an Error, so the lookup can sit inside the
     * constructor's cache expressions without an extra catch.
     */
    static Class classForName(String className) {
       try {
          return Class.forName(className);
       } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }
}
