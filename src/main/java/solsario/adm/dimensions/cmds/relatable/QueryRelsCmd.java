package solsario.adm.dimensions.cmds.relatable;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Relationship;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Answers Relatable.QueryRels: the objects of the child class related to the object, found by a
 * SuperQuery over the child class with a relation to the object. The QC* commands extend it and
 * read their relations themselves (internalExecute).
 */
public class QueryRelsCmd extends DBIOCmd
{
	static Class classAdmObject;
	static Class classClass;
	static Class classWorkSet;
	static Class classBoolean;
	static Class classFilter;
	static Class classAdmUidObject;

	public QueryRelsCmd()
		throws AttrException
	{
		setAlias("Relatable.QueryRels");
		setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, classAdmObject == null ? (classAdmObject = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : classAdmObject));
		setAttrDef(new CmdArgDef("-CmdArguments.SecAdmObjectClass", true, classClass == null ? (classClass = classForName("java.lang.Class")) : classClass));
		setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, classWorkSet == null ? (classWorkSet = classForName("solsario.adm.dimensions.objects.WorkSet")) : classWorkSet));
		setAttrDef(new CmdArgDef("-CmdArguments.relationships", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-CmdArguments.filter", false, classFilter == null ? (classFilter = classForName("solsario.adm.dimensions.objects.collections.Filter")) : classFilter));
		setAttrDef(new CmdArgDef("-AdmAttrNames.rel_is_default", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-AdmAttrNames.reltype_is_pedigree", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("COUNT", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
	}

	public Object execute()
		throws DBIOException, DimBaseException, AdmException
	{
		validateAllAttrs();
		Class secClass = (Class)getAttrValue("-CmdArguments.SecAdmObjectClass");
		return internalExecute((AdmObject)getAttrValue("-CmdArguments.AdmObject"), secClass, true,
				(FilterImpl)getAttrValue("-CmdArguments.filter"),
				((Boolean)getAttrValue("-CmdArguments.relationships")).booleanValue(),
				((Boolean)getAttrValue("-AdmAttrNames.rel_is_default")).booleanValue(),
				((Boolean)getAttrValue("COUNT")).booleanValue(),
				(classAdmUidObject == null ? (classAdmUidObject = classForName("solsario.adm.dimensions.objects.core.AdmUidObject")) : classAdmUidObject).isAssignableFrom(secClass));
	}

	/**
	 * @param queryChildren false: query the objects that admObj is a child of
	 * @param isDefault only the default relations
	 * @param count one Integer, the number of related objects, instead of their ids
	 * @param isSecClassUidObj the objects of secClass have uids
	 * @return the ids of the related objects, or the relationships to them
	 */
	protected List internalExecute(AdmObject admObj, Class secClass, boolean queryChildren, FilterImpl filter, boolean relationships, boolean isDefault, boolean count, boolean isSecClassUidObj)
		throws DBIOException, DimBaseException, AdmException
	{
		List ret = new Vector();
		staticExecute(ret, admObj, secClass, staticBaseUid(admObj, secClass, (WorkSet)getAttrValue("-CmdArguments.Workset")), queryChildren, false, filter, relationships, isDefault, count, isSecClassUidObj);
		return ret;
	}

	/**
	 * Adds the child's id, or the relationship from the parent to the child
	 */
	static void addRelation(List ret, boolean relationships, AdmBaseId parent, AdmBaseId child)
		throws AdmException
	{
		if (relationships)
			ret.add(new Relationship(parent, child));
		else
			ret.add(child);
	}

	/**
	 * @return the uid of the work set that the query runs in: the one given, else the current one
	 */
	static long staticBaseUid(AdmObject admObj, Class childClass, WorkSet workset)
		throws AdmException
	{
		if (workset == null)
			workset = (WorkSet)getCurRootObj(classWorkSet == null ? (classWorkSet = classForName("solsario.adm.dimensions.objects.WorkSet")) : classWorkSet);
		return workset.getUid();
	}

	/**
	 * Adds to ret the objects of childClass related to admObj (see internalExecute)
	 * @param baseUid the work set the query runs in
	 * @param recursive also the objects on every level below admObj
	 */
	static void staticExecute(List ret, AdmObject admObj, Class childClass, long baseUid, boolean queryChildren, boolean recursive, FilterImpl filter, boolean relationships, boolean isDefault, boolean count, boolean isChildUidObject)
		throws AdmException
	{
		SuperQuery sq = newRelQuery(childClass, baseUid, isChildUidObject);
		// the filter before the relation: it may give the relation's type and the query's scope
		if (filter != null)
			CmdUtils.processFilter(sq, filter, false, false, false);
		sq.addRel(admObj, (recursive ? SuperQuery.REL_RECURSIVE : 0) | (isDefault ? SuperQuery.REL_DEFAULT : 0) | (queryChildren ? 0 : SuperQuery.REL_CHILD));
		readRelations(ret, sq, admObj, childClass, relationships, count, isChildUidObject);
	}

	/**
	 * Adds to ret the ids of the latest revisions of the items (of childClass) on every level below
	 * the directory or part
	 */
	static void staticExecuteRecursiveItemsForDir(List ret, AdmObject admObj, Class childClass, long baseUid)
		throws AdmException
	{
		SuperQuery sq = newRelQuery(childClass, baseUid, true);
		sq.addRel(admObj, SuperQuery.REL_RECURSIVE);
		sq.addWhere("-AdmAttrNames.latest", "Y");
		readRelations(ret, sq, admObj, childClass, false, false, true);
	}

	/**
	 * @return a query of the uids (else the specs) of the childClass objects in the work set; the
	 * caller adds the relation
	 */
	private static SuperQuery newRelQuery(Class childClass, long baseUid, boolean isChildUidObject)
		throws AdmException
	{
		SuperQuery sq = new SuperQuery();
		sq.setObjectType(childClass);
		sq.setScope(AdmHelperCmd.newAdmBaseId(baseUid, classWorkSet == null ? (classWorkSet = classForName("solsario.adm.dimensions.objects.WorkSet")) : classWorkSet));
		sq.addSelect(isChildUidObject ? "-AdmAttrNames.object_uid" : "-AdmAttrNames.object_spec");
		sq.addDefaultOrder();
		return sq;
	}

	/**
	 * Runs the query and adds each object found (a spec gets admObj as its scope), or their number
	 */
	private static void readRelations(List ret, SuperQuery sq, AdmObject admObj, Class childClass, boolean relationships, boolean count, boolean isChildUidObject)
		throws AdmException
	{
		AdmBaseId parent = admObj.getAdmBaseId();
		int n = 0;
		try
		{
			sq.readStart();
			while (sq.read())
			{
				n++;
				if (!count)
					addRelation(ret, relationships, parent, isChildUidObject ? AdmHelperCmd.newAdmBaseId(sq.getLong(1), childClass) : AdmHelperCmd.newAdmBaseId(sq.getString(1), childClass, parent));
			}
		}
		finally
		{
			sq.close();
		}
		if (count)
			ret.add(Integer.valueOf(n));
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
