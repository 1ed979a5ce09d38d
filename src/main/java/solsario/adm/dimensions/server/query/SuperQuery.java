package solsario.adm.dimensions.server.query;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

/**
 * A query that the server builds and runs from a description: the object class, the attributes to
 * select, where clauses, relations and the order. ClientSuperQuery writes the request; it runs
 * through DBIO.
 * <p>
 * Attributes are named as everywhere in the API ("-AdmAttrNames.status"); the request carries
 * their numbers, the SA_* constants of AdmSchemaServerMappings: "-AdmAttrNames.x" is SA_X (x lower
 * case), except "-AdmAttrNames.object_uid" (SA_ADM_UID) and "-AdmAttrNames.object_spec"
 * (SA_ADM_SPEC). Object classes travel as the OC_* constant of the class's simple name (or of its
 * nearest superclass that has one).
 * <p>
 * The attribute map given to addSelect(List, Map) holds, for each attribute name the query can
 * serve for the object class, the attribute number as an Integer: negative for the SA_* attributes
 * (as getAttrMap() gives them), positive for a user-defined attribute (its global attribute number).
 * Names without an entry are not selected, and readStartWithAttrs returns them.
 */
public class SuperQuery {
  /** addRel flag: every level below the object, not only the next */
  public static final int REL_RECURSIVE = 2;
  /** addRel flag: only the default relation (a user's default product, for example) */
  public static final int REL_DEFAULT = 4;
  /** addRel flag: the object is their child, so the query finds its parents */
  public static final int REL_CHILD = 8;

  private ClientSuperQuery m_csq;
  private DBIO m_dbio = null;
  /** The type of the relations added: the uid of a relationship type; null, any */
  private String m_relType = null;

  /** Integer attribute number -> "-AdmAttrNames.x" */
  private static Map s_attrNames = new HashMap();
  /**
   * "-AdmAttrNames.x" in lower case -> Integer attribute number: names compare ignoring case, as the
   * code writes some in upper case ("-AdmAttrNames.ATTRDEF_ATTRNO")
   */
  private static Map s_attrNos = new HashMap();

  static {
    try {
      Field[] fields = AdmSchemaServerMappings.class.getFields();
      for (int i = 0; i < fields.length; i++) {
        if (fields[i].getName().startsWith("SA_")) {
          addAttr("-AdmAttrNames." + fields[i].getName().substring(3).toLowerCase(Locale.ENGLISH), fields[i].getInt(null));
        }
      }
    } catch (IllegalAccessException e) {
      throw new ExceptionInInitializerError(e);
    }
    addAttr("-AdmAttrNames.object_uid", AdmSchemaServerMappings.SA_ADM_UID);
    addAttr("-AdmAttrNames.object_spec", AdmSchemaServerMappings.SA_ADM_SPEC);
    // the name the commands give it (QueryAttrsCmd, UpdateAttrsTypeCmd)
    addAttr("-AdmAttrNames.cm_rules_are_enabled", AdmSchemaServerMappings.SA_CM_RULES_IS_ENABLED);
    // the valid set of a definition, as an object (AttributeHelper)
    addAttr("-AdmAttrNames.attrdef_validset_obj", AdmSchemaServerMappings.SA_ATTRDEF_VALIDSET_UID);
  }

  private static void addAttr(String attrName, int attrNo) {
    s_attrNames.put(Integer.valueOf(attrNo), attrName);
    s_attrNos.put(attrName.toLowerCase(Locale.ENGLISH), Integer.valueOf(attrNo));
  }

  /** A query over the connection of the current session */
  public SuperQuery() {
    m_csq = new ClientSuperQuery(DimSystem.getSystem().getSession().getConnection());
  }

  /**
   * @param clientFlags how the client talks to the server (2: remote java, the only way this client
   *   has), so they change nothing
   */
  public SuperQuery(int clientFlags) {
    this();
  }

  public void setFlags(int flags) {
    m_csq.setFlags(flags);
  }

  /** Query objects of this class */
  public void setObjectType(Class objClass) {
    m_csq.setObjectType(getObjectType(objClass));
  }

  /**
   * Query within this object (a work set, for example); null keeps the default scope. An id that
   * is only a class gives the class and the default scope uid.
   */
  public void setScope(AdmBaseId scope) throws AdmException {
    if (scope == null)
      return;
    m_csq.setScope(getObjectType(scope.getObjType()));
    if (scope instanceof AdmUid)
      m_csq.setScopeUid(((AdmUid)scope).getUid());
    else if (scope instanceof AdmSpec)
      m_csq.setScopeUid(((AdmUidObject)AdmHelperCmd.getObject(scope)).getUid());
  }

  /** Adds a column for the attribute */
  public void addSelect(String attrName) throws DimInvalidAttributeException {
    m_csq.addSelect(getAttrNo(attrName), 0, null);
  }

  /**
   * Adds a column for each name that the map gives a number (see the top of the class), in list
   * order; a user-defined attribute also sends its name
   */
  public void addSelect(List attrNames, Map attrMap) {
    for (int i = 0; i < attrNames.size(); i++) {
      Integer attrNo = (Integer)attrMap.get(attrNames.get(i));
      if (attrNo != null)
        m_csq.addSelect(attrNo.intValue(), 0, attrNo.intValue() > 0 ? (String)attrNames.get(i) : null);
    }
  }

  /**
   * The attribute matches one of the values (Integers or Longs, or Strings)
   * @param op the comparison, as the flags of a filter criterion (8: equal)
   */
  public void addWhere(String attrName, List values, int op) throws DimInvalidAttributeException {
    m_csq.addWhere(getAttrNo(attrName), values, op);
  }

  /** The attribute equals the value */
  public void addWhere(String attrName, String value) throws DimInvalidAttributeException {
    m_csq.addWhere(getAttrNo(attrName), value, 8, 0);
  }

  /** Only objects related to this one */
  public void addRel(AdmObject admObj) throws AdmException {
    addRel(admObj, 0);
  }

  /**
   * Only objects related to this one
   * @param flags REL_* flags; 0: the object is their parent
   */
  public void addRel(AdmObject admObj, int flags) throws AdmException {
    if (admObj instanceof AdmUidObject)
      m_csq.addRel(getObjectType(admObj.getClass()), ((AdmUidObject)admObj).getUid(), flags, m_relType);
    else
      m_csq.addRel(getObjectType(admObj.getClass()), admObj.getAdmSpec().getSpec(), flags, m_relType);
  }

  /** The relations added after this are of this relationship type (a RelationshipType) */
  public void setRelType(AdmUidObject relType) throws AdmObjectException {
    m_relType = Long.toString(relType.getUid());
  }

  /**
   * Orders the rows by the attribute
   * @param flags 1 ascending, 2 descending
   */
  public void addOrder(String attrName, int flags) throws DimInvalidAttributeException {
    m_csq.addOrder(getAttrNo(attrName), flags);
  }

  /** Rows come in the default order of the object class */
  public void addDefaultOrder() {
    m_csq.addDefaultOrder();
  }

  /** @return whether the server can run this query */
  public boolean isSupported() throws DimConnectionException {
    return m_csq.isSupported();
  }

  /** Runs the query; the attribute map then describes the columns */
  public void readStart() throws DBIOException, AdmObjectException, DimConnectionException {
    m_dbio = new DBIO(m_csq.getSQMLEx(), m_csq.getOutputTypes());
    m_dbio.readStart();
    m_csq.generateAttrMap(m_dbio.getSQMLresults());
  }

  /**
   * Runs the query
   * @return the names of attrNames that no column serves
   */
  public List readStartWithAttrs(List attrNames) throws DBIOException, AdmObjectException, DimConnectionException {
    readStart();
    List ret = new Vector(attrNames);
    Vector attrMap = getAttrMapList();
    for (int i = 0; i < attrMap.size(); i++)
      ret.remove(((AttributeMapEntry)attrMap.get(i)).getAttrName());
    return ret;
  }

  public boolean read() throws DBIOException, AdmObjectException, DimConnectionException {
    return m_dbio.read();
  }

  public void close() throws DBIOException {
    if (m_dbio != null)
      m_dbio.close();
  }

  /** Values of the current row; columns count from 1 in select order */
  public String getString(int pos) throws DBIOException, AdmObjectException {
    return m_dbio.getString(pos);
  }

  public long getLong(int pos) throws DBIOException, AdmObjectException {
    return m_dbio.getLong(pos);
  }

  public int getInt(int pos) throws DBIOException, AdmObjectException {
    return m_dbio.getInt(pos);
  }

  public Object getObject(int pos) throws DBIOException, AdmObjectException {
    return m_dbio.getObject(pos);
  }

  /** @return one AttributeMapEntry per column, after readStart */
  public Vector getAttrMapList() {
    return m_csq.getAttrMapEntryList();
  }

  /**
   * Saves the query on the server
   * @param uid the query's uid, 0 for a new one
   */
  public boolean save(String title, boolean isPublic, int uid) throws DimConnectionException {
    return m_csq.save(title, isPublic, uid);
  }

  /** @return the clauses of the saved query */
  public static RetrievedSQ load(int uid) throws DimConnectionException {
    return ClientSuperQuery.load(DimSystem.getSystem().getSession().getConnection(), uid);
  }

  /** @return Integer attribute number -> "-AdmAttrNames.x" */
  public static Map getAttrMap() {
    return s_attrNames;
  }

  private static int getAttrNo(String attrName) throws DimInvalidAttributeException {
    Integer attrNo = (Integer)s_attrNos.get(attrName.toLowerCase(Locale.ENGLISH));
    if (attrNo == null)
      throw new DimInvalidAttributeException(attrName);
    return attrNo.intValue();
  }

  /** @return the OC_* number of the class or of its nearest superclass that has one, else 0 */
  private static long getObjectType(Class objClass) {
    for (Class c = objClass; c != null; c = c.getSuperclass()) {
      try {
        return AdmSchemaServerMappings.class.getField("OC_" + c.getSimpleName().toUpperCase(Locale.ENGLISH)).getLong(null);
      } catch (NoSuchFieldException e) {
        // try the superclass
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return 0;
  }
}
