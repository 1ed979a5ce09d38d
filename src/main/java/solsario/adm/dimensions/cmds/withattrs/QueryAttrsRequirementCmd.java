/*
 * Queries attribute values of a Requirement or RequirementCollection and writes them onto the
 * object itself rather than returning them. execute validates the arguments and calls
 * internalPostExecute once per object. It then throws an invalid-attribute error naming the first
 * name left in the list returned by the last call. internalPostExecute passes eleven requirement
 * attribute names through updateAttrSet to build a set. It fills that set with one SuperQuery
 * scoped to a WorkSet, then hands the working list to the inherited implementation. The WorkSet
 * and Requirement classes are loaded by name once and cached in static fields shared by all
 * instances.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.AdmUidObjectImpl;
import solsario.adm.dimensions.objects.Requirement;
import solsario.adm.dimensions.objects.RequirementCollection;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.collections.AdmObjectList;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class QueryAttrsRequirementCmd extends QueryAttrsCmd {
  /**
   * Registers the Workset argument that doQueryAttrsSQ reads to scope its query. The WorkSet class
   * is loaded on first construction and reused from the static cache afterwards.
   */
  public QueryAttrsRequirementCmd() throws AttrException {
    // add optional argument class here
    setAttrDef(
      new CmdArgDef(
        "-CmdArguments.Workset",
        false,
        (workSetClass != null)
          ? workSetClass
          : (workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet"))));
  }

  /**
   * Runs the inherited checks first, then rejects a single AdmObject argument unless it is a
   * Requirement or RequirementCollection. A null value passes here, so execute itself has to
   * enforce that an object or a list was given.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
    throws AttrException
  {
    super.validateAttr(name, attrDef, attrValue);

    if (name.equals("-CmdArguments.AdmObject") && attrValue != null)
    {
      if ( !(attrValue instanceof Requirement)
           && !(attrValue instanceof RequirementCollection) )
      {
        throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
      }

    }
  }

  /**
    * queryAttrs implementation for Requirement
    * @throws DBIOException
    * @throws DimBaseException
    * @throws AdmException
   */
  public Object execute()
      throws DBIOException,
             DimBaseException,
             AdmException
  {

    validateAllAttrs();

    AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
    AdmObjectList admObjList = (AdmObjectList) getAttrValue("-CmdArguments.AdmObjectList");

    // Exactly one of the single object and the list must be supplied; both or neither is rejected
    // before anything is queried.
    if ( admObj == null && admObjList == null )
    {
      throw new DBIOException("Must specify an object or a list of objects!");
    }
    if ( admObj != null && admObjList != null )
    {
      throw new DBIOException("Cannot specify an object and a list of objects!");
    }
    // An empty list is rejected; otherwise its first element is assigned to admObj.
    if ( admObjList != null )
    {
      if ( admObjList.size() == 0 )
      {
        throw new DBIOException("Must specify at least one object!");
      }
      // set admObj to first object in list.
      admObj = (AdmObject)admObjList.get(0);
    }

    Filter filter = (Filter)getAttrValue("-CmdArguments.filter");
    List attrNames = null;
    // attributeNames may be a single String or a List, and either way a new Vector is built, so
    // later changes leave the argument itself untouched. Example: "-AdmAttrNames.status" becomes a
    // one-element list.
    if ( getAttrValue("-CmdArguments.attributeNames") instanceof String )
    {
      attrNames = new Vector();
      attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    }
    else
    {
      attrNames = new Vector((List)getAttrValue("-CmdArguments.attributeNames"));
    }

    AdmBaseId baseId = null;

    if ( admObj.getAdmBaseId().getScope() != null )
    {
      AdmObject scopeObj =
        AdmHelperCmd.getObject(admObj.getAdmBaseId().getScope());

      if ( scopeObj instanceof AdmUidObject )
      {
        baseId = ((AdmUidObject)scopeObj).getAdmUid();
      }
    }

    // With no names requested, no query runs and the method returns without error.
    if ( attrNames.size() > 0 )
    {
      if ( admObjList != null )
      {
        for(int i=0; i<admObjList.size(); i++)
        {

          // Every object in the list gets the same full name list, because internalPostExecute
          // works on its own copy. Only the last call's returned list is kept, so for three
          // objects the results of the first two are discarded and the check below reflects the
          // last object alone.
          if ( i < admObjList.size()-1 )
          {
            internalPostExecute(
              (AdmObject)admObjList.get(i),
              filter,
              attrNames);
          }
          else
          {
            attrNames = internalPostExecute(
              (AdmObject)admObjList.get(i),
              filter,
              attrNames);
          }

        }
      }
      else
      {
        attrNames = internalPostExecute(admObj, filter, attrNames);
      }

    }

    // Any name still in the list is reported as invalid, and only the first is named. For example,
    // a leftover list [x, y] throws for x.
    if ( attrNames.size() > 0 )
    {
      throw new DimInvalidAttributeException(
              (String)attrNames.get(0));
    }

    // Queried values are stored on the objects through setAttrValue, so nothing is returned.
    return null;
  }

  /**
   * default implementation
   * @throws DBIOException
   * @throws DimBaseException
   * @throws AdmException
   */
  protected List internalPostExecute(
    AdmObject admObj,
    Filter filter,
    List origAttrNames)
    throws DBIOException, DimBaseException, AdmException
  {
    // create working copy of attrNames
    List attrNames = new ArrayList(origAttrNames);
    // The copy above keeps the caller's list unchanged, and execute reuses that list for every
    // element of an object list. attrSet starts as null and each updateAttrSet call returns the
    // set to keep.
    Set attrSet = null;

    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.class_uid"); // Class_id
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.rtm_id"); // RtmId
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.object_uid"); // Uid
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.object_spec"); // Spec
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.status"); // status
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.originator"); // originator
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.user_name"); // user name
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.create_date");
	//create date
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.update_date");
	//update date
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.class_spec");
	//class spec
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description"); // description

    // The requirement query runs only when the set exists and holds at least one name. Otherwise
    // control goes straight to the inherited implementation.
    if (attrSet != null && !attrSet.isEmpty())
    {
        doQueryAttrsSQ(admObj, attrSet);
    }


    // The inherited implementation receives the working copy as updateAttrSet left it, and its
    // return value is the list that execute checks for leftovers.
    return super.internalPostExecute(admObj, filter, attrNames);
  }

  private void doQueryAttrs(AdmObject admObj, Set attrSet)
      throws AdmException
  {

    String queryStr = null;
    long uid = 0;
    AdmUid rawUid = ((AdmUidObjectImpl)admObj).getAdmUidRaw();

	if (rawUid != null)
	{
	   uid = rawUid.getUid();
	}

    if (uid > 0)
    {
      queryStr = new StringBuffer().append(
      "select tb.rtm_proj_id, " +
      "tb.rtm_class_id, " +
      "tb.rtm_object_id, " +
      "tb.req_obj_uid " +
      "from rtm_object tb " +
      "where tb.req_obj_uid='").append(uid).append("'")
                                .toString();
    }
    else
    {

        //
        // get the requirement by object spec
        //
        AdmSpec admSpec = ((AdmUidObjectImpl)admObj).getAdmSpecRaw();
        String spec = admSpec.getSpec();

        // Dimensions always return the object spec in upper case.  When quering the
        // database for the object spec, the spec must also be in upper case.
        spec = trimChar(spec.toUpperCase(), '"');

        queryStr = new StringBuffer().append(
           "select tb.rtm_proj_id, " +
           "tb.rtm_class_id, " +
           "tb.rtm_object_id, " +
           "tb.req_obj_uid " +
           "from rtm_object tb " +
           "where tb.rtm_proj_id='").append(Encoding.escapeSQL(spec)).append("'")
                                    .toString();
    }

    DBIO query = new DBIO(queryStr);
    query.readStart();


    while (query.read())
    {
    	String spec2 = query.getString(1);

		spec2 = trimChar(spec2, '"');
      ((AdmUidObjectImpl)admObj).setAdmSpec(
      new AdmSpec(spec2, (requirementClass != null) ? requirementClass : (requirementClass = loadClass("solsario.adm.dimensions.objects.Requirement") )));

      admObj.setAttrValue("-AdmAttrNames.id", spec2);
      admObj.setAttrValue("-AdmAttrNames.class_uid", new Long(query.getLong(2)));
      admObj.setAttrValue("-AdmAttrNames.rtm_id", new Long(query.getLong(3)));
      AdmUid admUid = new AdmUid(query.getLong(4), (requirementClass != null) ? requirementClass : (requirementClass = loadClass("solsario.adm.dimensions.objects.Requirement")) );
      admObj.setAttrValue("-AdmAttrNames.object_uid", admUid);
	  ((AdmUidObjectImpl)admObj).setAdmUidRaw(admUid);
    }

    query.close();
  }


  /**
   * Builds one SuperQuery for Requirement objects and filters it by uid, by collection relation or
   * by spec. Each result row's requested values are then copied onto admObj. Any exception raised
   * inside, including one from closing a query, is rethrown wrapped in an AdmException.
   */
  private void doQueryAttrsSQ(AdmObject admObj, Set attrSet)
      throws AdmException
  {
    try
  	{
        SuperQuery query = new SuperQuery(2);

        query.setObjectType((requirementClass != null) ? requirementClass : (requirementClass = loadClass("solsario.adm.dimensions.objects.Requirement")) );

        WorkSet workset = (WorkSet)getAttrValue("-CmdArguments.Workset");
        if (workset != null)
        {
         query.setScope(workset.getAdmBaseId());
        }
        else
        {
        // Without a Workset argument, the current root WorkSet supplies the scope.
        workset = (WorkSet)AdmCmd.getCurRootObj((workSetClass != null) ? workSetClass : (workSetClass=loadClass("solsario.adm.dimensions.objects.WorkSet") ));
        //AdmCmd.getCurRootObj is a function which gets current object or root object under which the object will be created
        query.setScope(workset.getAdmBaseId());
        }
        // The select order fixes the column numbers read in the loop below: class_uid is 1, rtm_id
        // 2, object_spec 3, and so on through description at 10. Reordering or inserting a select
        // shifts every later getter.
        query.addSelect("-AdmAttrNames.class_uid"); // Class_id
        query.addSelect("-AdmAttrNames.rtm_id"); // RtmId
        query.addSelect("-AdmAttrNames.object_spec"); // Spec
        query.addSelect("-AdmAttrNames.status"); // status
        query.addSelect("-AdmAttrNames.originator"); // originator
        query.addSelect("-AdmAttrNames.user_name"); // user name
        query.addSelect("-AdmAttrNames.create_date"); //create date
        query.addSelect("-AdmAttrNames.update_date"); //update date
        query.addSelect("-AdmAttrNames.class_spec"); // class spec
        query.addSelect("-AdmAttrNames.description"); // description

    	AdmUid rawUid = ((AdmUidObjectImpl)admObj).getAdmUidRaw();
        AdmSpec rawSpec = ((AdmUidObjectImpl)admObj).getAdmSpecRaw();

        // A Requirement with a raw uid is matched by that uid directly.
        if (rawUid != null && admObj instanceof Requirement)
    	{
    	    long uid = rawUid.getUid();

    	    List values = new ArrayList();
            values.add(new Integer((int)uid));

        	query.addWhere("-AdmAttrNames.object_uid", values, 8);
    	}
        else if ( admObj instanceof RequirementCollection )
        {
		query.addRel(admObj);
        }
        else if (rawSpec != null)
    	{
	    // Without a uid, the spec is first resolved to a uid by a direct SQL lookup on rtm_object.
	    // The spec is upper-cased, stripped of surrounding quotes (a quoted req-1 becomes REQ-1)
	    // and escaped before it enters the statement.
	    String spec = rawSpec.getSpec();

	    // Dimensions always return the object spec in upper case.  When quering the
	    // database for the object spec, the spec must also be in upper case.
	    spec = trimChar(spec.toUpperCase(), '"');

	    String queryStr = new StringBuffer().append(
	       "select tb.rtm_proj_id, " +
	       "tb.rtm_class_id, " +
	       "tb.rtm_object_id, " +
	       "tb.req_obj_uid " +
	       "from rtm_object tb " +
	       "where tb.rtm_proj_id='").append(Encoding.escapeSQL(spec)).append("'")
					.toString();

	    DBIO query2 = new DBIO(queryStr);
	    long uid = 0;
	    try
	    {
	    query2.readStart();

	    // Only the first row is used. It sets spec, id, class_uid, rtm_id, object_uid and the raw
	    // uid on admObj whether or not those names were requested.
	    if (query2.read())
	    {
		String spec2 = query2.getString(1);
		spec2 = trimChar(spec2, '"');

		((AdmUidObjectImpl)admObj).setAdmSpec(
		new AdmSpec(spec2, (requirementClass != null) ? requirementClass : (requirementClass = loadClass("solsario.adm.dimensions.objects.Requirement") )));

		admObj.setAttrValue("-AdmAttrNames.id", spec2);
		admObj.setAttrValue("-AdmAttrNames.class_uid", new Long(query2.getLong(2)));
		admObj.setAttrValue("-AdmAttrNames.rtm_id", new Long(query2.getLong(3)));
		AdmUid admUid = new AdmUid(query2.getLong(4), (requirementClass != null) ? requirementClass : (requirementClass = loadClass("solsario.adm.dimensions.objects.Requirement")) );
		admObj.setAttrValue("-AdmAttrNames.object_uid", admUid);
		((AdmUidObjectImpl)admObj).setAdmUidRaw(admUid);
		uid = query2.getLong(4);
	    }


	    }
	    finally
	    {
	    query2.close();
	    }

	    // If the lookup found no row, uid stays 0 and the SuperQuery is filtered by 0.
	    List values = new ArrayList();

	    values.add(new Integer((int)uid));

	    query.addWhere("-AdmAttrNames.object_uid", values, 8);
    	}
	// When none of the three branches applies, only the object type and scope restrict the query.
	query.addDefaultOrder();
        try
        {
        query.readStart();

        // Each row overwrites the values on the same admObj, so with several rows the last one
        // wins. rtm_id is written on every row whether requested or not; the other columns are
        // written only when their name is in attrSet.
        while (query.read())
        {
          if (attrSet.contains("-AdmAttrNames.class_uid"))
          {
            admObj.setAttrValue("-AdmAttrNames.class_uid", new Long(query.getLong(1)));
          }

	  admObj.setAttrValue("-AdmAttrNames.rtm_id", new Long(query.getLong(2)));

          if (attrSet.contains("-AdmAttrNames.object_spec"))
          {
            String spec2 = query.getString(3);
            spec2 = trimChar(spec2, '"');

            ((AdmUidObjectImpl)admObj).setAdmSpec(
            new AdmSpec(spec2, (requirementClass!=null)? requirementClass : (requirementClass=loadClass("solsario.adm.dimensions.objects.Requirement") )));

            admObj.setAttrValue("-AdmAttrNames.id", spec2);
          }
          if (attrSet.contains("-AdmAttrNames.status"))
          {
            admObj.setAttrValue("-AdmAttrNames.status", query.getString(4));
          }
          if (attrSet.contains("-AdmAttrNames.originator"))
          {
            admObj.setAttrValue("-AdmAttrNames.originator", query.getString(5));
          }
          if (attrSet.contains("-AdmAttrNames.user_name"))
          {
            admObj.setAttrValue("-AdmAttrNames.user_name", query.getString(6));
          }
          if (attrSet.contains("-AdmAttrNames.create_date"))
          {
            admObj.setAttrValue("-AdmAttrNames.create_date", query.getString(7));
          }
          if (attrSet.contains("-AdmAttrNames.update_date"))
          {
            admObj.setAttrValue("-AdmAttrNames.update_date", query.getString(8));
          }
          if (attrSet.contains("-AdmAttrNames.class_spec"))
          {
            admObj.setAttrValue("-AdmAttrNames.class_spec", query.getString(9));
          }
          if (attrSet.contains("-AdmAttrNames.description"))
          {
            admObj.setAttrValue("-AdmAttrNames.description", query.getString(10));
          }

        }
        }
        finally
        {
        query.close();
        }
    }
    catch (Exception e)
    {
        throw new AdmException(e);
    }
  }

  /**
   * Removes c when it is the first character, then cuts the string at the last remaining
   * occurrence of c if that lies after index 0. Example: a value written as "A B" loses both
   * quotes to give A B. A"B becomes A, because the cut is not limited to the end, and a lone quote
   * yields an empty string.
   */
  private String trimChar( String s, char c )
  {
    String temp = s;
    int pos = temp.indexOf(c);
    if ( pos == 0 )
    {
      temp = temp.substring(1);
    }
    //check at end of the string.

    pos = temp.lastIndexOf(c);
    if ( pos > 0 )
    {
      temp = temp.substring(0, pos);
    }


    return temp;
  }
  
  /**
   * Resolves a class by name. A ClassNotFoundException is turned into NoClassDefFoundError, an
   * unchecked error, so callers need no throws clause for it.
   */
  static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Null until the constructor or doQueryAttrsSQ first loads it, then shared by all instances.
     */
    static Class workSetClass;
    
    /**
     * Loaded on first use and reused as the class for every AdmSpec, AdmUid and query object type
     * built here.
     */
    static Class requirementClass;
    
}
