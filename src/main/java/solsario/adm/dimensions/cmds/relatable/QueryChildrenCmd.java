/*
 * Returns the children of an ADM object that belong to a requested child class, as base ids or as
 * relationships. execute reads the arguments, adjusts the filter for Branch and Format queries on
 * a BaseDatabase, and then takes one of three paths: a recursive walk, a role-section lookup over
 * RPC, or handing the work to the command registered for the object and class. recursiveQuery
 * picks one of four strategies: a single relations query, a nested recursive command, one SQL
 * query over the part tables, or fetching each direct child and recursing into it. The static
 * Class fields are caches shared by every instance, filled on first use through classForName.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmDebugCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.objects.DimDirectory;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.Relationship;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.FilterImpl;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class QueryChildrenCmd extends DBIOCmd
{
	/**
	 * Each field starts as null. Every use site tests it and assigns the result of classForName,
	 * so a class is looked up only the first time it is needed, and only on the code path that
	 * needs it.
	 */
	static Class classAdmObject;
	static Class classClass;
	static Class classWorkSet;
	static Class classBoolean;
	static Class classFilter;
	static Class classBranch;
	static Class classFormat;
	static Class classRoleSection;
	static Class classItem;
	static Class classItemFile;
	static Class classAdmUidObject;
	static Class classDimDirectory;
	static Class classPart;
	static Class classUser;

	public QueryChildrenCmd()
		throws AttrException
	{
		setAlias("Relatable.QueryChildren");
		// Only AdmObject and SecAdmObjectClass pass true in the second position. Every boolean
		// flag gets a Boolean.FALSE default, which is why execute unboxes the flags with
		// booleanValue and no null checks.
		setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, classAdmObject == null ? (classAdmObject = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : classAdmObject));
		setAttrDef(new CmdArgDef("-CmdArguments.SecAdmObjectClass", true, classClass == null ? (classClass = classForName("java.lang.Class")) : classClass));
		setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, classWorkSet == null ? (classWorkSet = classForName("solsario.adm.dimensions.objects.WorkSet")) : classWorkSet));
		setAttrDef(new CmdArgDef("-CmdArguments.relationships", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-CmdArguments.recursive", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-CmdArguments.recursive_via_parent_hier", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-CmdArguments.filter", false, classFilter == null ? (classFilter = classForName("solsario.adm.dimensions.objects.collections.Filter")) : classFilter));
		setAttrDef(new CmdArgDef("-AdmAttrNames.rel_is_default", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-AdmAttrNames.reltype_is_pedigree", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("-CmdArguments.multiple", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
		setAttrDef(new CmdArgDef("COUNT", false, Boolean.FALSE, classBoolean == null ? (classBoolean = classForName("java.lang.Boolean")) : classBoolean));
	}

	public Object execute()
		throws DBIOException, DimBaseException, AdmException
	{
		// Runs before any getAttrValue call, so the reads below work on attributes that have
		// already been checked against the definitions set up in the constructor.
		validateAllAttrs();
		AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
		Class admChildClass = (Class)getAttrValue("-CmdArguments.SecAdmObjectClass");
		boolean relationships = ((Boolean)getAttrValue("-CmdArguments.relationships")).booleanValue();
		boolean recursive = ((Boolean)getAttrValue("-CmdArguments.recursive")).booleanValue();
		boolean recursiveViaParentHier = ((Boolean)getAttrValue("-CmdArguments.recursive_via_parent_hier")).booleanValue();
		boolean isDefault = ((Boolean)getAttrValue("-AdmAttrNames.rel_is_default")).booleanValue();
		boolean isMultiple = ((Boolean)getAttrValue("-CmdArguments.multiple")).booleanValue();
		// Asking a database for its branches gets an implicit status OPEN restriction. With no
		// filter, a new one is built and stored back into this command, so the delegation further
		// down forwards it. An existing filter gets the criterion added to its own collection,
		// which changes the caller's filter object, but only when it has no status criterion. A
		// filter whose criteria collection is empty is left untouched.
		if ((admObj instanceof BaseDatabase) && ((admChildClass).equals(classBranch == null ? (classBranch = classForName("solsario.adm.dimensions.objects.Branch")) : classBranch)))
		{
			FilterImpl filt = (FilterImpl)getAttrValue("-CmdArguments.filter");
			if (filt == null)
			{
				filt = new FilterImpl();
				filt.criteria().add(new FilterCriterion("-AdmAttrNames.status", "OPEN"));
				
				setAttrValue("-CmdArguments.filter", filt);
			}
			else 
			{
				java.util.Collection crits = filt.criteria();
				if (crits != null && crits.size() > 0)
				{
					boolean bFound = false;
				    java.util.Iterator it = crits.iterator();
					while (it.hasNext()) 
					{
						FilterCriterion crit = (FilterCriterion)it.next();
						if (crit == null)
							continue;
						String filtName = crit.getAttrName();
						if (filtName == null)
							continue;
						if ("-AdmAttrNames.status".equals(filtName))
							bFound = true;
					}
					if (!bFound)
						crits.add(new FilterCriterion("-AdmAttrNames.status", "OPEN"));
				}
			}
		}
		else if ((admObj instanceof BaseDatabase) && ((admChildClass).equals(classFormat == null ? (classFormat = classForName("solsario.adm.dimensions.objects.Format")) : classFormat)))
		{
			FilterImpl filt = (FilterImpl)getAttrValue("-CmdArguments.filter");
			if (filt != null)
			{
				java.util.Collection crits = filt.criteria();
				if (crits != null && crits.size() > 0) 
				{
					java.util.Iterator it = crits.iterator();
					while (it.hasNext()) 
					{
						FilterCriterion crit = (FilterCriterion)it.next();
						if (crit == null)
							continue;
						String filtName = crit.getAttrName();
						if (filtName == null)
							continue;
						Object filtValue = crit.getValue();
						int filtFlags = crit.getFlags();
						if ("-CmdArguments.AdmScopeObject".equals(filtName)) 
						{
							if ((filtValue instanceof Type) && ((filtFlags & 0x200) == 0)) 
							{
								it.remove();
								FilterCriterion newCrit = new FilterCriterion(filtName, filtValue, filtFlags | 0x200);
								crits.add(newCrit);
							}
						}
					}
				}
			}
		}
		// Only the recursive and role-section paths fill this list. The delegation path returns
		// whatever the delegated command produces instead.
		List retBaseIds = new Vector();
		if (recursive || recursiveViaParentHier)
		{
			recursiveQuery(retBaseIds, admObj, admChildClass, relationships, recursiveViaParentHier);
		}
		else if (admChildClass.equals(classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection))
		{
			queryRoleSections(retBaseIds, relationships, admObj, isDefault, isMultiple);
		}
		else 
		{
			// Looks up the command by alias, object and child class. If that lookup resolves back
			// to QueryChildrenCmd, either directly or wrapped in an AdmDebugCmd, executing it
			// would only re-enter this delegation, so QueryRels is used instead. Only the
			// attributes below are copied, so recursive, recursive_via_parent_hier and multiple do
			// not reach the delegate.
			Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", admObj, admChildClass);
			if (cmd instanceof QueryChildrenCmd || cmd instanceof AdmDebugCmd && ((AdmDebugCmd)cmd).getNestedCmd() instanceof QueryChildrenCmd)
				cmd = AdmCmd.getCmd("Relatable.QueryRels", admObj, admChildClass);
			cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", getAttrValue("-CmdArguments.SecAdmObjectClass"));
			cmd.setAttrValue("-CmdArguments.Workset", getAttrValue("-CmdArguments.Workset"));
			cmd.setAttrValue("-CmdArguments.relationships", getAttrValue("-CmdArguments.relationships"));
			cmd.setAttrValue("-CmdArguments.filter", getAttrValue("-CmdArguments.filter"));
			cmd.setAttrValue("-AdmAttrNames.rel_is_default", getAttrValue("-AdmAttrNames.rel_is_default"));
			cmd.setAttrValue("-AdmAttrNames.reltype_is_pedigree", getAttrValue("-AdmAttrNames.reltype_is_pedigree"));
			cmd.setAttrValue("COUNT", getAttrValue("COUNT"));
			return cmd.execute();
		}
		return retBaseIds;
	}

	/**
	 * Appends to retBaseIds rather than returning a list, so the results of every level of
	 * recursion build up in the caller's single list. Each branch below ends with a return, except
	 * the last general case, which recurses.
	 */
	private void recursiveQuery(List retBaseIds, AdmObject admObj, Class admChildClass, boolean relationships, boolean recursiveViaParentHier)
		throws DBIOException, DimBaseException, AdmException
	{
		// A DimDirectory or a Part asked for Item or ItemFile children is answered by one
		// relations query instead of a walk. The filter is cloned so the edits made here never
		// reach this command's own filter.
		if ((admObj instanceof DimDirectory) && ((admChildClass).equals(classItem == null ? (classItem = classForName("solsario.adm.dimensions.objects.Item")) : classItem) || (admChildClass).equals(classItemFile == null ? (classItemFile = classForName("solsario.adm.dimensions.objects.ItemFile")) : classItemFile)) || (admObj instanceof Part) && ((admChildClass).equals(classItem == null ? (classItem = classForName("solsario.adm.dimensions.objects.Item")) : classItem) || (admChildClass).equals(classItemFile == null ? (classItemFile = classForName("solsario.adm.dimensions.objects.ItemFile")) : classItemFile)))
		{
			boolean useSuperQuery = true;
			FilterImpl filter = (FilterImpl)getAttrValue("-CmdArguments.filter");
			if (filter != null)
			{
				filter = (FilterImpl)filter.clone();
				// If the filter has exactly one criterion, that criterion is filterItemLatest, and
				// there are no orders, the dedicated recursive items query is used. Any other
				// filter, or no filter, goes through staticExecute with the cloned filter.
				if (filter.criteria().size() == 1 && filter.orders().size() == 0)
				{
					java.util.Iterator it = filter.criteria().iterator();
					FilterCriterion crit = (FilterCriterion)it.next();
					if ("-CmdArguments.filterItemLatest".equals(crit.getAttrName()))
						useSuperQuery = false;
				}
			}
			if (useSuperQuery)
			{
				Debug.println("Warning: Using query that may not work with DB2 or SQL Server.");
				// The last argument is true when the child class is AdmUidObject or a subclass of
				// it.
				QueryRelsCmd.staticExecute(retBaseIds, admObj, admChildClass, QueryRelsCmd.staticBaseUid(admObj, admChildClass, (WorkSet)getAttrValue("-CmdArguments.Workset")), true, true, filter, relationships, ((Boolean)getAttrValue("-AdmAttrNames.rel_is_default")).booleanValue(), ((Boolean)getAttrValue("COUNT")).booleanValue(), (classAdmUidObject == null ? (classAdmUidObject = classForName("solsario.adm.dimensions.objects.core.AdmUidObject")) : classAdmUidObject).isAssignableFrom(admChildClass));
			} else
			{
				QueryRelsCmd.staticExecuteRecursiveItemsForDir(retBaseIds, admObj, admChildClass, QueryRelsCmd.staticBaseUid(admObj, admChildClass, (WorkSet)getAttrValue("-CmdArguments.Workset")));
			}
			return;
		}
		// Directory to directory is handled by the command registered for that pair, run with
		// recursive set to TRUE. Its whole result list is appended as it is, and only recursive is
		// set on that command.
		if ((admObj instanceof DimDirectory) && ((admChildClass).equals(classDimDirectory == null ? (classDimDirectory = classForName("solsario.adm.dimensions.objects.DimDirectory")) : classDimDirectory)))
		{
			Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", admObj, admChildClass);
			cmd.setAttrValue("-CmdArguments.recursive", Boolean.TRUE);
			List allDirs = (List)cmd.execute();
			retBaseIds.addAll(allDirs);
			return;
		}
		DBIO query = null;
		// Product to Part, unless the walk goes through the parent hierarchy, is answered by the
		// single SQL query built by getProductRecursivePartsSQL. The for loop has an empty body:
		// after each successful read, the update clause adds one relation. That relation runs from
		// the base id in column 3 (the parent uid, or -1) to the part in column 1, whose nested id
		// is built from the spec string in column 2.
		if ((admObj instanceof Product) && ((admChildClass).equals(classPart == null ? (classPart = classForName("solsario.adm.dimensions.objects.Part")) : classPart)) && !recursiveViaParentHier)
		{
			query = new DBIO(getProductRecursivePartsSQL(admObj.getAdmSpec().toString()));
			for (query.readStart(); query.read(); QueryRelsCmd.addRelation(retBaseIds, relationships, AdmHelperCmd.newAdmBaseId(query.getLong(3), admChildClass), AdmHelperCmd.newAdmBaseId(query.getLong(1), admChildClass, null, AdmHelperCmd.newAdmBaseId(query.getString(2), admChildClass, null, null))));
			return;
		}
		// General case. This lookup passes no child class, and this level's direct children of the
		// requested class are appended to the result first.
		Cmd cmd = AdmCmd.getCmd("Relatable.QueryChildren", admObj);
		cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", getAttrValue("-CmdArguments.SecAdmObjectClass"));
		cmd.setAttrValue("-CmdArguments.Workset", getAttrValue("-CmdArguments.Workset"));
		cmd.setAttrValue("-CmdArguments.relationships", getAttrValue("-CmdArguments.relationships"));
		cmd.setAttrValue("-CmdArguments.filter", getAttrValue("-CmdArguments.filter"));
		cmd.setAttrValue("-AdmAttrNames.rel_is_default", getAttrValue("-AdmAttrNames.rel_is_default"));
		cmd.setAttrValue("-AdmAttrNames.reltype_is_pedigree", getAttrValue("-AdmAttrNames.reltype_is_pedigree"));
		List kids = (List)cmd.execute();
		retBaseIds.addAll(kids);
		// When walking through the parent hierarchy, the objects recursed into are re-queried as
		// children of admObj's own class, for example parts under a part, rather than the
		// requested class. This second query carries neither the filter nor the relationships
		// flag.
		if (recursiveViaParentHier)
		{
			cmd = AdmCmd.getCmd("Relatable.QueryChildren", admObj);
			cmd.setAttrValue("-CmdArguments.SecAdmObjectClass", admObj.getClass());
			cmd.setAttrValue("-CmdArguments.Workset", getAttrValue("-CmdArguments.Workset"));
			kids = (List)cmd.execute();
		}
		AdmBaseId childId = null;
		Object kid = null;
		// The recursion stops at objects with no children. No visited set is kept, so an object
		// reachable along two paths is fetched and queried once for each path.
		for (int i = 0; i < kids.size(); i++)
		{
			kid = kids.get(i);
			// For a Relationship, element 1 of its base id list is taken as the child end of the
			// pair.
			if (kid instanceof Relationship)
				childId = (AdmBaseId)((Relationship)kid).getAdmBaseId().get(1);
			else
				childId = (AdmBaseId)kid;
			// The child is loaded as a full object through Creatable.GetObject, because
			// recursiveQuery needs an AdmObject to test with instanceof and to look up commands.
			cmd = AdmCmd.getCmd("Creatable.GetObject", childId.getObjType());
			cmd.setAttrValue("-CmdArguments.AdmBaseId", childId);
			recursiveQuery(retBaseIds, (AdmObject)cmd.execute(), admChildClass, relationships, recursiveViaParentHier);
		}

	}

	private void queryRoleSections(List retBaseIds, boolean relationships, AdmObject parent, boolean isDefault, boolean isMultiple)
		throws DBIOException, DimBaseException, AdmException
	{
		// A null result list or parent is rejected up front, before any RPC is made.
		if (retBaseIds == null || parent == null)
			throw new DBIOException("Error, invalid parameter when querying default role section.");
		// With multiple set, a single $ALL role section scoped to the parent is added and the
		// method returns without any RPC. As a result, every RPC call below runs with isMultiple
		// false.
		if (isMultiple)
		{
			QueryRelsCmd.addRelation(retBaseIds, relationships, parent.getAdmBaseId(), AdmHelperCmd.newAdmBaseId("$ALL", classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection, parent.getAdmBaseId()));
			return;
		}
		AdmUidObject uidObject = null;
		AdmUidObject typeObject = null;
		// A Type parent is itself the type object and leaves uidObject null. Any other parent is
		// cast to AdmUidObject, and its type attribute supplies the type.
		if (parent instanceof Type)
			typeObject = (AdmUidObject)parent;
		else
		{
			uidObject = (AdmUidObject)parent;
			typeObject = (AdmUidObject)AdmHelperCmd.getAttributeValue(parent, "-AdmAttrNames.type");
		}
		Cmd cmd = null;
		// A default query asks GetRSAttrs for the $DEFAULT role of the current User root object.
		// Otherwise GetRSNames lists names. Both RPCs receive the same uidObject, typeObject and
		// status inputs.
		if (isDefault && !isMultiple)
		{
			cmd = AdmCmd.getCmd("RPC GetRSAttrs");
			cmd.setAttrValue("role", "$DEFAULT");
			cmd.setAttrValue("user", getCurRootObj(classUser == null ? (classUser = classForName("solsario.adm.dimensions.objects.User")) : classUser).getId());
		}
		else
		{
			cmd = AdmCmd.getCmd("RPC GetRSNames");
		}
		cmd.setAttrValue("uidObject", uidObject);
		cmd.setAttrValue("typeObject", typeObject);
		cmd.setAttrValue("status", (String)AdmHelperCmd.getAttributeValue(parent, "-AdmAttrNames.status"));
		String result = (String)cmd.execute();
		// A reply without the "SUCCESS: " prefix adds nothing and raises no error, so a failed RPC
		// looks the same as an empty result.
		if (!result.startsWith("SUCCESS: "))
			return;
		if (isDefault)
		{
			if (isMultiple)
			{
				boolean hasAllRoleSec = false;
				for (StringTokenizer st = new StringTokenizer(result.substring("SUCCESS: ".length()), "\007"); st.hasMoreTokens() && !hasAllRoleSec;)
					if (st.nextToken().equals("$ALL_ROLE_SECTIONS"))
						hasAllRoleSec = true;

				if (hasAllRoleSec)
					QueryRelsCmd.addRelation(retBaseIds, relationships, parent.getAdmBaseId(), AdmHelperCmd.newAdmBaseId("$ALL_ROLE_SECTIONS", classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection, parent.getAdmBaseId()));
				else
					QueryRelsCmd.addRelation(retBaseIds, relationships, parent.getAdmBaseId(), AdmHelperCmd.newAdmBaseId("$ALL", classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection, parent.getAdmBaseId()));
			}
			else
			{
				// In the default case, everything after the prefix is treated as one role section
				// name, even if it contains separator characters.
				QueryRelsCmd.addRelation(retBaseIds, relationships, parent.getAdmBaseId(), AdmHelperCmd.newAdmBaseId(result.substring("SUCCESS: ".length()), classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection, parent.getAdmBaseId()));
			}
		}
		else
		{
			// Names are split on the \007 character and each token becomes one relation from the
			// parent. For example, "SUCCESS: A\007B" adds A and then B, both scoped to the
			// parent's base id. The update clause of the for loop does the work.
			for (StringTokenizer st = new StringTokenizer(result.substring("SUCCESS: ".length()), "\007"); st.hasMoreTokens(); QueryRelsCmd.addRelation(retBaseIds, relationships, parent.getAdmBaseId(), AdmHelperCmd.newAdmBaseId(st.nextToken(), classRoleSection == null ? (classRoleSection = classForName("solsario.adm.dimensions.objects.RoleSection")) : classRoleSection, parent.getAdmBaseId())));
		}
	}

	/**
	 * Builds one UNION query for all parts of a product. The first SELECT returns, for each
	 * part-to-part relation inside the product, the child uid, a spec string, and the parent uid.
	 * The second SELECT adds the top part, whose obj_id equals the product name, with -1 as its
	 * parent. The spec string concatenates product_id, ':', obj_id, '.', variant, ';', revision;
	 * for example P, X, A and 2 give "P:X.A;2".
	 */
	private String getProductRecursivePartsSQL(String productName)
	{
		Vector conditions = new Vector();
		// The product name goes through Encoding.escapeSQL at each of its three places in the
		// query, because it is inserted as a quoted literal.
		conditions.add((new StringBuffer()).append("psc.product_id = '").append(Encoding.escapeSQL(productName)).append("'").toString());
		conditions.add("pc.obj_spec_uid = psc.obj_spec_uid");
		conditions.add("ppr.related_uid = pc.obj_uid");
		StringBuffer sqlbuffer = new StringBuffer("SELECT");
		sqlbuffer.append(" ppr.related_uid,");
		sqlbuffer.append(" psc.product_id||':'||psc.obj_id||'.'||psc.variant||';'||pc.revision,");
		sqlbuffer.append(" ppr.obj_uid ");
		sqlbuffer.append("FROM");
		sqlbuffer.append(" part_part_rels ppr,");
		sqlbuffer.append(" part_catalogue pc,");
		sqlbuffer.append(" part_spec_catalogue psc");
		for (int i = 0; i < conditions.size(); i++)
		{
			// The first condition is prefixed with WHERE and every later one with AND, so the
			// conditions can be added or reordered freely.
			sqlbuffer.append(i != 0 ? " AND " : " WHERE ");
			sqlbuffer.append((String)conditions.elementAt(i));
		}

		sqlbuffer.append(" UNION ");
		sqlbuffer.append("SELECT");
		sqlbuffer.append(" pc.obj_uid,");
		sqlbuffer.append(" psc.product_id||':'||psc.obj_id||'.'||psc.variant||';'||pc.revision,");
		sqlbuffer.append(" -1 ");
		sqlbuffer.append("FROM");
		sqlbuffer.append(" part_catalogue pc,");
		sqlbuffer.append(" part_spec_catalogue psc ");
		sqlbuffer.append("WHERE");
		sqlbuffer.append(" psc.product_id = '");
		sqlbuffer.append(Encoding.escapeSQL(productName));
		sqlbuffer.append("'");
		sqlbuffer.append("AND");
		sqlbuffer.append(" psc.obj_id = '");
		sqlbuffer.append(Encoding.escapeSQL(productName));
		sqlbuffer.append("'");
		sqlbuffer.append("AND");
		sqlbuffer.append(" pc.obj_spec_uid = psc.obj_spec_uid");
		return sqlbuffer.toString();
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the inline cache
	 * expressions can call this without try blocks. A missing class therefore surfaces as an Error
	 * rather than as one of the exceptions execute declares.
	 */
	static Class classForName(String className)
	{
		Class c;
		try
		{
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} 		
		return c;
	}
}
