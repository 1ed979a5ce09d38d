package solsario.adm.dimensions.objects.userattrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.query.RetrievedSQ;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrException;

/**
 * <p>Title: _internal_pquery</p>
 * <p>Description: Provides services to obtain, write and delete persistent queries.</p>
 */
public class _internal_pquery {

  // Error Messages
  private final static String INVALID_USER          = "This release requires the originator to perform this operation!";
  private final static String INVALID_SCOPE         = "This release requires the PersistentQuery scope to contain the current user!";

  // Used for class mapping:
  static Class changeDocumentClass;
  static Class itemClass;
  static Class itemFileClass;
  static Class baselineClass;
  static Class workSetClass;
  static Class partClass;
  static Class productClass;
  static Class userClass;
  static Class typeClass;

  /**
   * Returns the class id for a given class, ie, 8 for ChangeDocument.
   *
   * @throws DimInvalidAttributeException If the given class is invalid.
   *
   */
  public static long getClassUid(Class resClass) throws DimInvalidAttributeException {
    // A null class is rejected with an empty message before any class is loaded.
    if(resClass == null)
      throw new DimInvalidAttributeException("");

    long classUid = 0;
    //Persistent query only works on the following classes
    if(resClass.equals(changeDocumentClass == null ? changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument") : changeDocumentClass))
        classUid = 8;
    else if(resClass.equals(itemClass == null ? itemClass = loadClass("solsario.adm.dimensions.objects.Item") : itemClass) ||
            resClass.equals(itemFileClass == null ? itemFileClass = loadClass("solsario.adm.dimensions.objects.ItemFile") : itemFileClass))
    {
        // Item and ItemFile share 4, so the stored number can't tell them apart.
        classUid = 4;
    }
    else if(resClass.equals(baselineClass == null ? baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline") : baselineClass))
        classUid = 16;
    else if(resClass.equals(workSetClass == null ? workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet") : workSetClass))
        classUid = 64;
    else if(resClass.equals(partClass == null ? partClass = loadClass("solsario.adm.dimensions.objects.Part") : partClass))
        classUid = 2;
    else if(resClass.equals(productClass == null ? productClass = loadClass("solsario.adm.dimensions.objects.Product") : productClass))
        classUid = 1;
    else
        throw new DimInvalidAttributeException(resClass.toString());

    return classUid;
  }
  /**
   * Deletes the given persistent query from the database.
   *
   * @param   persistentQuery Handle to the query.
   * @throws  DimInvalidAttributeException If the originator of the query is not the same as current user.
   * @throws  DBIOException If the query could not be deleted from database.
   * @throws  AdmObjectException
   * @throws  AttrException
   *
   */
  public synchronized static void delete(AdmObject persistentQuery) throws DimInvalidAttributeException, DBIOException, AdmObjectException, DimBaseException, AttrException, AdmException {
    // Validate originator:
    if(!AdmHelperCmd.getAttributeValue(persistentQuery, "-AdmAttrNames.originator").equals(AdmCmd.getCurRootObj(userClass == null ? userClass = loadClass("solsario.adm.dimensions.objects.User") : userClass).getAdmSpec().getSpec()))
      throw new DimInvalidAttributeException(INVALID_USER);

    // The originator check runs before this try, so its exception reaches the caller unwrapped.
    // Any AdmException below becomes a DBIOException.
    try {
      // A row in client_data marks the old storage type.
      if (isQueryNewType(persistentQuery)){
        StringBuffer buff = new StringBuffer();
        buff.append("DELETE FROM users_queries WHERE obj_uid=:I1");
        DBIO query = new DBIO(buff.toString());
        query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
        query.write();
        query.commit();
        query.close();
      } else {
        // Id of record that is to be deleted:
        DBIO query = new DBIO(1086);
        query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
        query.write();
        query.commit();
        query.close();

        // Both old-type statements commit separately, so a failure here leaves the first deletion
        // in place.
        query = new DBIO(1087);
        query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
        query.write();
        query.commit();
        query.close();
      }
    } catch(AdmException ae) {
      Debug.println(ae);
      throw new DBIOException("Failed to delete query!");
    }
  }

  /**
   * Returns the persistent query from database.
   *
   * @param   persistentQuery Handle to the query.
   * @param   attrs returned selected attribute name list.
   * @throws  DBIOException If the query could not be read from database.
   *
   */
  public synchronized static Filter get(AdmObject persistentQuery, List attrs) throws DBIOException, DimBaseException, AdmException {

    Filter filter = null;

    // attrs is cleared first, so afterwards it holds only this query's selected attributes.
    attrs.clear();

    List whereList = new ArrayList();
    List ordList = new ArrayList();

    if (isQueryNewType(persistentQuery)) {

      filter = getNew(persistentQuery, attrs);

    } else {  // old type

      try {
        // Uid of row that contains query:
        DBIO query = new DBIO(1088);
        query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
        query.readStart();

        String critValue = null;

        while(query.read())         // each row holds a select, where or order entry:
          switch(query.getInt(1)) {
          // Row kinds other than 1, 3 and 4 are ignored.
          case 1:
            attrs.add(Encoding.unescapeDMCLI(query.getString(3)));
            break;
          // Where entries are kept as flat name, flags, value triples, which decode reads in steps
          // of three.
          case 3:
            whereList.add(Encoding.unescapeDMCLI(query.getString(3)));
            whereList.add(new Integer(query.getInt(4)));

            // Null criterion values are read back as empty strings.
            critValue = query.getString(5);
            if(critValue == null) critValue = "";
            whereList.add(critValue);
            break;
          // Order entries are kept as name and flags pairs.
          case 4:
            ordList.add(Encoding.unescapeDMCLI(query.getString(3)));
            ordList.add(new Integer(query.getInt(4)));
            break;
          }

        query.close();
      } catch(AdmException ae) {
        Debug.println(ae);
        throw new DBIOException("Failed to obtain query!");
      }

      filter = decode(whereList, ordList);
    }

    return filter;
  }

  /**
   * Writes the given persistent query to database.
   *
   * A query of the old type is deleted before the query is written.
   *
   * @param   persistentQuery Handle to the query.
   * @throws  DimInvalidAttributeException If the originator of the query is not the same as current user.
   * @throws  DimBaseException If a public query is written without the required privilege.
   * @throws  DBIOException If the query could not be written to database.
   *
   */
  public synchronized static long put(AdmObject persistentQuery, Filter filter, List attrs, boolean isPublic) throws DimInvalidAttributeException, DBIOException, AdmObjectException, DimBaseException, AttrException, AdmException {

    // Old-type queries are deleted first, and delete throws INVALID_USER unless the current user
    // is the originator.
    if (!isQueryNewType(persistentQuery)){

      // If the query already exists, delete it:
      persistentQuery.getAdmSpec();
      delete(persistentQuery);

    } else {

      // attributes needed to save the query
      String[] attrArray = {"-AdmAttrNames.revision"
             ,"-AdmAttrNames.parent_class"
             ,"-AdmAttrNames.object_spec"};

      // Fetch failures are swallowed, so the attribute values read below may be null.
      try {
        AdmCmd.getAttributeValues(persistentQuery, Arrays.asList(attrArray));

      } catch (Exception e){
        //try to save the query even if the attributes could not be fetched
      }
  }

    // The revision attribute is passed as the user, so it must equal the current user's spec or
    // INVALID_SCOPE is thrown. A null revision, for example after the failed fetch above, fails
    // the same way.
    return put(persistentQuery, persistentQuery.getId(), (Class) persistentQuery.getAttrValue("-AdmAttrNames.parent_class"), (String) persistentQuery.getAttrValue("-AdmAttrNames.revision"), filter, attrs, isPublic);
  }

  public synchronized static long put(AdmObject persistentQuery, String name, Class resClass, String user, Filter filter, List attrs, boolean isPublic) throws DimInvalidAttributeException, DBIOException, AdmObjectException, DimBaseException, AdmException {

    // The privilege check runs before the originator check.
    if (isPublic && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_PUBLICQUERIES"))
      throw new DimNoPrivilegeException("ADMIN_PUBLICQUERIES");

    // Validate originator:
    if(user == null || !user.equals(AdmCmd.getCurRootObj(userClass == null ? userClass = loadClass("solsario.adm.dimensions.objects.User") : userClass).getAdmSpec().getSpec()))
      throw new DimInvalidAttributeException(INVALID_SCOPE);

    long objUid = -1;

    // Whether the existing query is to be overwritten:
    boolean alreadyExists = false;

    try {
      String s = "SELECT obj_uid FROM users_queries WHERE obj_id=:I1 AND obj_class=:I2";
      String isQueryInUsersQueries = "SELECT NULL FROM users_queries WHERE obj_uid=:I1";
      String isQueryPublic = "SELECT public_query FROM users_queries WHERE obj_uid=:I1";

      DBIO query = null;
      // With no query handle, nothing is looked up and objUid ends as 0.
      if (persistentQuery != null){
          query = new DBIO(isQueryInUsersQueries);
          query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
          query.readStart();
          if (query.read()){
              query.resetSQL(isQueryPublic);
              query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
              query.readStart();
              if (query.read()){
                 String yOrNo = query.getString(1);

                 // When a public query would be replaced by a private one and the user lacks
                 // ADMIN_PUBLICQUERIES, alreadyExists stays false, so a new query is saved and the
                 // public one is left untouched.
                 if (yOrNo.equals("Y") && !isPublic && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_PUBLICQUERIES")){
                     // old persistent query public, new one is private
                     // and the user is non-admin, then create a new  one
                 } else {
                     alreadyExists = true;
                     query.close();
                 }
              } else {
                  // A row with no public_query value is overwritten.
                  alreadyExists = true;
                  query.close();
              }
          }
          query.close();
      }
      if(alreadyExists) {
        objUid = ((AdmUidObject)persistentQuery).getAdmUid().getUid();
      } else {
        // 0 is passed to save when no existing row is to be reused.
        objUid = 0;
      }

      if(objUid != -1) {

          SuperQuery sq = new SuperQuery();
          sq.setObjectType(resClass);

          if(attrs!=null){
              Map[] attrMaps = CmdUtils.constructAttrMaps(resClass, attrs);
              sq.addSelect(attrs, attrMaps[0]);
          }

          // The filter must be a FilterImpl or the cast throws ClassCastException.
          CmdUtils.processFilter(sq, (FilterImpl)filter, false, false, false);

          // The uid is narrowed to int.
          sq.save(name, isPublic, (int)objUid);
      }

      return objUid;
    } catch(AdmException ae) {
      Debug.println(ae);
      throw new DBIOException("Failed to write query!");
    }
  }

  /**
   * Writes the given additional attributes as a custom query to database.
   *
   * @param   type Type of query.
   * @param   name Name of query.
   * @param   resClass The resource of the query.
   * @param   user Name of originator.
   * @param   filter Filter of the query.
   * @param   attrs Additional attributes.
   * @param   headers Column headers.
   * @param   isPublic Whether the query is public.
   * @throws  DimInvalidAttributeException If the user is not the same as current user or the filter is invalid.
   * @throws  DBIOException If the record could not be written to database.
   *
   */
  public static synchronized long putCustom(String type, String name, Class resClass, String user, Filter filter, List attrs, List headers, boolean isPublic) throws DimInvalidAttributeException, DBIOException, AdmObjectException, DimBaseException, AdmException {

    // Validate originator:
    if(user == null || !user.equals(AdmCmd.getCurRootObj(userClass == null ? userClass = loadClass("solsario.adm.dimensions.objects.User") : userClass).getAdmSpec().getSpec()))
      throw new DimInvalidAttributeException(INVALID_SCOPE);

    // Encode the filter:
    List critList = new ArrayList();
    List ordList = new ArrayList();
    // encodeCustom returns false only for a null filter.
    if(!encodeCustom(filter, critList, ordList))
      throw new DimInvalidAttributeException("Failed to encode filter!");

    long uid = -1;

    try {
      // Customized query type:
      DBIO query = new DBIO(1090);
      // The numeric type string is added to the class uid. For example, type "100" for
      // ChangeDocument gives 108. A non-numeric type throws NumberFormatException.
      query.bindInput(Integer.valueOf(type).intValue() + getClassUid(resClass));

      query.bindInput(name);

      query.bindInput(getClassUid(resClass));
      // Public queries are owned by $GLOBAL, private ones by the user.
      if (isPublic)
          query.bindInput("$GLOBAL");
      else
          query.bindInput(user);

      query.readStart();

      if(query.read())
        uid = query.getLong(1);

      query.close();

      // uid is still -1 only when no matching record was found, so one is inserted and then read
      // back to get its uid.
      if (uid == -1) {
        query = new DBIO(1089);
        query.bindInput(Integer.valueOf(type).intValue() + getClassUid(resClass));
        query.bindInput(name);

        query.bindInput(getClassUid(resClass));

        query.bindInput("$GENERIC");
        query.bindInput(user);

        query.bindInput(user);
        if (isPublic){
            query.bindInput("PUBLIC");
            query.bindInput("$GLOBAL");
        } else {
            query.bindInput("PRIVATE");
            query.bindInput(user);
        }
        query.write();
        query.commit();

        query = new DBIO(1090);
        query.bindInput(Integer.valueOf(type).intValue() + getClassUid(resClass));
        query.bindInput(name);

        query.bindInput(getClassUid(resClass));
        if (isPublic)
            query.bindInput("$GLOBAL");
        else
            query.bindInput(user);

        query.readStart();

        if(query.read())
          uid = query.getLong(1);

        query.close();

        if (uid == -1) {
            throw new DimInvalidAttributeException("Failed to create filter!");
        }
      } else {
        // If record exists, remove subordinates for update:
        query = new DBIO(1095);

        // Removing existing subordinates first lets every section below restart its index at 0
        // without clashing with old rows.
        query.bindInput(user);
        query.bindInput(uid);     // uid of record
        query.write();
        query.commit();

        query = new DBIO(1086);
        query.bindInput(uid);
        query.write();
        query.commit();
      }

      long index = 0;

      // Write subordinated attributes:
      if(attrs != null) for(int i=0;i<attrs.size();++i) {
        query = new DBIO(1091);
        query.bindInput(uid);
        query.bindInput(index++);
        // Only names are escaped. Criterion values are bound unescaped.
        query.bindInput(Encoding.escapeSpec((String)attrs.get(i)));
        query.write();
        // Each row is committed on its own, so a failure partway leaves the rows already written.
        query.commit();
      }

      // Write column headers:
      if(headers != null) {
        index = 0;

        for(int i=0;i<headers.size();++i) {
          query = new DBIO(1092);
          query.bindInput(uid);
          query.bindInput(index++);
          query.bindInput(Encoding.escapeSpec((String)headers.get(i)));
          query.write();
          query.commit();
        }
      }

      // Write where statement:
      index = 0;

      // Only complete triples are written. For example, a size of 7 gives i = 0 and 3, and the
      // seventh entry is ignored.
      for(int i=0;i<critList.size()-2;i+=3) {
        query = new DBIO(1093);
        query.bindInput(uid);
        query.bindInput(index++);
        query.bindInput(Encoding.escapeSpec((String)critList.get(i)));
        query.bindInput(((Integer)critList.get(i+1)).longValue());
        query.bindInput(critList.get(i+2));
        query.write();
        query.commit();
      }

      // Write order statement:
      index = 0;

      // Only complete name and flag pairs are written.
      for(int i=0;i<ordList.size()-1;i+=2) {
        query = new DBIO(1094);
        query.bindInput(uid);
        query.bindInput(index++);
        query.bindInput(Encoding.escapeSpec((String)ordList.get(i)));
        query.bindInput(((Integer)ordList.get(i+1)).longValue());
        query.write();
        query.commit();
      }


      return uid;
    } catch(AdmException ae) {
      Debug.println(ae);
      throw new DBIOException("Failed to write query!");
    }
  }

  /**
   * Encodes the given persistent query criteria into a string list.
   *
   * @param   filter Persistent query`s filter.
   * @param   critList where statement list.
   * @param   ordList order statement list.
   *
   * @returns True if encoding was successful.
   *
   */
  private static boolean encodeCustom(Filter filter, List critList, List ordList) {
    if(filter == null)
      return false;

    String name = null;
    Object value = null;
    FilterCriterion crit = null;

    for(Iterator it = filter.criteria().iterator();it.hasNext();) {
      crit = (FilterCriterion)it.next();
      name = crit.getAttrName();
      value = crit.getValue();

      // If it`s a type criterion:
      if("-AdmAttrNames.type".equals(name)) {
        // If the spec can't be obtained, the object itself stays as the value and its toString is
        // stored.
        try {
          value = ((AdmObject)value).getAdmSpec().getSpec();
        } catch(AdmObjectException aoe) {}
        // If it`s a link criterion:
      } else if(value instanceof AdmObject) {
        // The object's class name replaces the attribute name, and decode turns a Part class name
        // back into a link criterion.
        name = ((AdmObject)value).getClass().getName();

        try {
          value = ((AdmObject)value).getAdmSpec().getSpec();
        } catch(AdmObjectException aoe) {}
        // If it`s a user attr criterion:
      } else if(value instanceof Attribute) {
        name = ((Attribute)value).getAttributeDefinition().getName();
        // Only the first attribute value is kept.
        value = ((Attribute)value).getAttrValues().get(0);
      }

      critList.add(name);
      critList.add(new Integer(crit.getFlags()));
      critList.add(value.toString());
    }

    FilterOrder ord = null;

    for(Iterator it = filter.orders().iterator();it.hasNext();) {
      ord = (FilterOrder)it.next();
      ordList.add(ord.getAttrName());
      ordList.add(new Integer(ord.getFlags()));
    }

    return true;
  }

  /**
   * Decodes an encoded query.
   *
   * @param   whereList where statement list.
   * @param   ordList order statement list.
   *
   */
  private static Filter decode(List whereList, List ordList) {
    Filter filter = new FilterImpl();
    // Empty lists yield an empty filter.
    if(whereList.size()==0 && ordList.size()==0) return filter;

    // Add where statement
    for(int i=0;i<whereList.size()-2;i+=3)
      // If it`s a type criterion:
      if("-AdmAttrNames.type".equals(whereList.get(i))) {
        try {
          // A type that can't be fetched is logged and its criterion is dropped.
          filter.criteria().add(new FilterCriterion((String)whereList.get(i), AdmHelperCmd.getObject(new AdmSpec((String)whereList.get(i+2), typeClass == null ? typeClass = loadClass("solsario.adm.dimensions.objects.Type") : typeClass)), ((Integer)whereList.get(i+1)).intValue()));
        } catch(AdmException ae) {
          Debug.println(ae);
        }

        // If it`s a link criterion:
      } else if((partClass == null ? partClass = loadClass("solsario.adm.dimensions.objects.Part") : partClass).getName().equals(whereList.get(i))) {
        // Stored Part criteria are rebuilt as the "Affected" relation.
        String relName = "Affected";
        AdmBaseId part = AdmCmd.newAdmBaseId((String)whereList.get(i+2), partClass == null ? partClass = loadClass("solsario.adm.dimensions.objects.Part") : partClass);
        filter.criteria().add(new FilterCriterion(relName, part, ((Integer)whereList.get(i+1)).intValue()));
        // If it`s a user attr criterion:
      } else
        filter.criteria().add(new FilterCriterion((String)whereList.get(i), (String)whereList.get(i+2), ((Integer)whereList.get(i+1)).intValue()));

    // Add order statement:
    for(int i=0;i<ordList.size()-1;i+=2)
      filter.orders().add(new FilterOrder((String)ordList.get(i), ((Integer)ordList.get(i+1)).intValue()));

    return filter;
  }

  // Retrieve query in the new type
  /**
   * Returns the persistent query from database.
   *
   * @param   persistentQuery Handle to the query.
   * @param   attrs returned selected attribute name list.
   * @throws  DimConnectionException If the query could not be loaded.
   * @throws  AdmObjectException
   *
   */
  private static Filter getNew(AdmObject persistentQuery, List attrs) throws DimConnectionException, AdmObjectException {
    Filter filter = new FilterImpl();
    Map    attrMap = SuperQuery.getAttrMap();
    // The uid is narrowed to int for loading.
    RetrievedSQ rsq = SuperQuery.load((int)((AdmUidObject)persistentQuery).getAdmUid().getUid());
    List sels   = rsq.getSelects();
    if (sels != null && sels.size()>0) {
        for (int i = 0; i<sels.size(); i++){
            int attrNo = ((RetrievedSQ.SelectClause)sels.get(i)).getAttrNo();
            // Positive numbers name user attributes looked up by number; zero and negative numbers
            // come from the SuperQuery attribute map. Either lookup may add null.
            if ( attrNo > 0 )
                attrs.add(getUserAttrName(attrNo));
            else
                attrs.add(attrMap.get(new Integer(attrNo)));
        }
    }

    List orders = rsq.getOrders();

    if (orders != null)
        for (int i=0; i<orders.size(); i++){
            RetrievedSQ.OrderClause clause = (RetrievedSQ.OrderClause)orders.get(i);
            int attrNo = clause.getAttrNo();
            int flags  = clause.getFlags();

            if (attrNo > 0)
                filter.orders().add(new FilterOrder(getUserAttrName(attrNo), flags));
            else
                filter.orders().add(new FilterOrder((String)attrMap.get(new Integer(attrNo)), flags));

        }
    // create the filter based on selection:

    Vector conditions = new Vector();

    List where = rsq.getWheres();

    if (where != null){
        for (int i=0; i<where.size(); i++){
            RetrievedSQ.WhereClause clause = (RetrievedSQ.WhereClause)where.get(i);
            int attrNo = clause.getAttrNo();
            String attrId = null;
            if (attrNo > 0)
                attrId = getUserAttrName(attrNo);
            else
                attrId = (String)attrMap.get(new Integer(attrNo));
            // no attribute name (e.g. for '(' and ')' within 'WHERE'): use the precedence operator
            if (attrId == null)
                attrId = clause.getPrecedenceOp();

            List relNameList = clause.getValues();
            String relName = "";
            if (relNameList != null && relNameList.size()>0) {
                // only the first related value is used
                relName = (String)relNameList.get(0);
            }
            // Grows the vector when the index lies at or past its end, then stores the entry at
            // that index. For example, with size 0 and index 2, setSize(3) gives three nulls and
            // set(2, x) leaves size 3: null, null, x.
            int index = clause.m_index;
            if (index >= conditions.size())
                conditions.setSize(index+1);

            int op = clause.getLogicalOp();
            // When bit 31 is set, only the low 30 bits are kept; then bit 0x4 is cleared. For
            // example, 0x80000005 becomes 0x5 and then 0x1.
            if ((op & 0x80000000) == 0x80000000)
                op = op&0x3fffffff;
            if ((op|0x4) == op){
                op &= 0x7ffffffb;
            }
            conditions.set(index, new FilterCriterion(attrId, relName, op));
        }
    }

    List rels = rsq.getRels();

    if (rels != null){
        for (int i=0; i< rels.size(); i++){
            RetrievedSQ.RelClause clause = (RetrievedSQ.RelClause)rels.get(i);
            int sqFlag = clause.getFlags();
            // The & binds tighter than |, so only bit 0x40 of the stored flags is carried over.
            // For example, sqFlag 0x40 with object type 8 gives 0x240, plus 0x20000000, plus 0x20,
            // which is 0x20000260.
            int flag = 0x200 | sqFlag&0x40;
            // Type 8 is the number getClassUid returns for ChangeDocument. The extra bits are
            // added only when bit 0x8000 is clear, and 0x20 only when bit 0x20000000 is also
            // clear.
            if (8 == clause.getObjType() && (sqFlag&0x8000) == 0x0000){
                flag += 0x20000000;
                if ( (sqFlag&0x20000000) != 0x20000000)
                    flag+= 0x00000020;
            }
            String relName = null;
            // The relation name falls back from the relation type, to the first relation name, to
            // "Any Relationship".
            if ((relName = clause.getRelType())== null)
                if (clause.getRelNames()!= null && clause.getRelNames().size() != 0)
                    relName = (String) clause.getRelNames().get(0);
                else
                    relName ="Any Relationship";
            int index = clause.m_index;
            if (index >= conditions.size())
                conditions.setSize(index+1);
            // A stored spec is preferred. Otherwise a single uid is resolved to an object, and
            // otherwise the list of related uids is used: a one-element list becomes one spec, any
            // other list, null included, is passed as it is.
            String objSpec = clause.getSpec();
            if (objSpec != null && objSpec.length()>0){
                AdmBaseId id = AdmCmd.newAdmBaseId(objSpec, TypeUtils.getClassFromInt(clause.getObjType()));
                conditions.set(index, new FilterCriterion(relName, id, flag));
            } else {
                try {
                    long objUid = clause.getUid();
                    if (objUid != -1){
                        AdmObject obj = AdmHelperCmd.getObject(AdmCmd.newAdmBaseId(objUid, TypeUtils.getClassFromInt(clause.getObjType())));
                        conditions.set(index, new FilterCriterion(relName, obj.getAdmSpec(), flag));
                    }
                    else {
                        List relObjList = clause.getRelUids();
                        if (relObjList != null && relObjList.size() ==1){
                            AdmObject obj = AdmHelperCmd.getObject((AdmBaseId)relObjList.get(0));
                            conditions.set(index, new FilterCriterion(relName, obj.getAdmSpec(), flag));
                        }
                        else
                            conditions.set(index, new FilterCriterion(relName, relObjList, flag));

                    }
                } catch (AdmException ae){
                    // Lookup failures are only logged, so that relation condition is left out of
                    // the filter.
                    Debug.println(ae);
                }
            }
        }
    }
    if (conditions.size()>0)
        for (int i =0; i<conditions.size(); i++)
            filter.criteria().add(conditions.get(i));
    return filter;
  }

  private static boolean isQueryNewType(AdmObject persistentQuery){
    // Defaults to the new type when no client_data row exists or the lookup fails.
    boolean ret = true;
    try {
      DBIO query = new DBIO("SELECT NULL FROM client_data WHERE obj_uid =:I1");
      query.bindInput(((AdmUidObject)persistentQuery).getAdmUid().getUid());
      query.readStart();
        if(query.read()){
          ret = false;
        }

      query.close();
    } catch (AdmException ae) {
    }
    return ret;
  }

  private static String getUserAttrName(int attrNo){
    String attrName = null;
    // Returns null when no matching attribute exists or the query fails.
    String SQL = "SELECT variable_name FROM global_attributes WHERE attr_no = :I1 AND type_flag='C'";

    try{
        DBIO attrQuery = new DBIO(SQL);
        attrQuery.bindInput(attrNo);
        attrQuery.readStart();
        if(attrQuery.read())
            attrName = attrQuery.getString(1);

        attrQuery.close();
    }catch(AdmException ae){
        Debug.println(ae);
    }
    return attrName;
  }

  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch(ClassNotFoundException e) {
          // A missing class surfaces as NoClassDefFoundError, an unchecked Error rather than a
          // declared exception.
          throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
