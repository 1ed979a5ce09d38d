/*
 * Holds how one named attribute maps to a database table and column, together with SQL text,
 * numeric codes for how the column is decoded and typed, optional scope and object-type classes, a
 * complex flag and three growable lists. Callers fill an entry through package-private setters,
 * either with the numeric codes directly or with their string forms, which the ByString methods
 * translate back to those codes. Both constructors start with the string decode and the string
 * type, so an entry that never receives those settings reports string for both.
 */
package solsario.adm.dimensions.server.query;

import java.util.Vector;

/**
 * Maps an attribute name to its table, column and SQL.
 */
public class AttributeMapEntry
{
	/**
	 * Numeric decode codes stored in m_colDecode; DECODE_UID_STRING is the default from both
	 * constructors and the fallback for any decode string that matches none of the others.
	 */
	public static final long DECODE_UID_DATE = 1;
	public static final long DECODE_UID_NUMBER = 2;
	public static final long DECODE_UID_STRING = 3;

	// String forms of the decode values above,
	// mapped to 'm_colDecode' by setColumnDecodeByString.
	public static final String DECODE_ID_DATE = "date";
	public static final String DECODE_ID_NUMBER = "number";
	public static final String DECODE_ID_STRING = "string";

	/**
	 * Numeric type codes stored in m_colType; TYPE_UID_STRING serves both as the default and as
	 * the result for any type string that matches none of the others.
	 */
	public static final long  TYPE_UID_ADMSPEC= 1;
	public static final long  TYPE_UID_ADMUID = 2;
	public static final long  TYPE_UID_SPECOBJ= 3;
	public static final long  TYPE_UID_UIDOBJ = 4;
	public static final long  TYPE_UID_BOOLEAN= 5;
	public static final long  TYPE_UID_INT    = 6;
	public static final long  TYPE_UID_LONG   = 7;
	public static final long  TYPE_UID_OBJECT = 8;
	public static final long  TYPE_UID_STRING = 9;
	public static final long  TYPE_UID_CLASS = 10;

	// String forms of the type values above,
	// mapped to 'm_colType' by setColumnTypeByString.
	public static final String  TYPE_ID_ADMSPEC= "admspec";
	public static final String  TYPE_ID_ADMUID  = "admuid";
	public static final String  TYPE_ID_SPECOBJ = "specobj";
	public static final String  TYPE_ID_UIDOBJ  = "uidobj";
	public static final String  TYPE_ID_BOOLEAN = "boolean";
	public static final String  TYPE_ID_INT     = "int";
	public static final String  TYPE_ID_LONG    = "long";
	public static final String  TYPE_ID_OBJECT  = "object";
	public static final String  TYPE_ID_STRING  = "string";
	public static final String  TYPE_ID_CLASS   = "class";

	/**
	 * Boxed Long values, the type that addEntryOrder accepts, so they can be appended to
	 * m_entryOrder without further wrapping.
	 */
	public static final Long ENTRY_ATTR = new Long(1);
	public static final Long ENTRY_VALUE = new Long(2);

	private String   m_attrName;
	private String   m_tableName;
	private String   m_columnName;
	private long     m_colDecode;
	private long     m_colType;
	private Class    m_scope;
	private Class    m_objType;
	private String   m_sql;
	private boolean  m_isComplex;
	/**
	 * These three lists stay null until the first matching add call, so their get methods return
	 * null for an entry that never had one added.
	 */
	private Vector   m_nameList;
	private Vector   m_valueList;
	private Vector   m_entryOrder;

	AttributeMapEntry() {
		this.m_attrName = null;
		this.m_tableName = null;
		this.m_columnName = null;
		this.m_colDecode = DECODE_UID_STRING;
		this.m_colType = TYPE_UID_STRING;
		this.m_scope = null;
		this.m_objType = null;
		this.m_sql = null;
		this.m_isComplex = false;
		this.m_nameList = null;
		this.m_valueList = null;
		this.m_entryOrder = null;
	}

	AttributeMapEntry(String attrName, String tableName, String columnName)
	{
		this.m_attrName = attrName;
		this.m_tableName = tableName;
		this.m_columnName = columnName;
		this.m_colDecode = DECODE_UID_STRING;
		this.m_colType = TYPE_UID_STRING;
		this.m_scope = null;
		this.m_objType = null;
		this.m_sql = null;
		this.m_isComplex = false;
		this.m_nameList = null;
		this.m_valueList = null;
		this.m_entryOrder = null;
	}

	Class getScope() {
		return this.m_scope;
	}

	void setScope(Class scope) {
		m_scope = scope;
	}

	/**
	 * Loads the class by name; any failure, including a null or unknown name, is swallowed, so
	 * m_scope keeps its earlier value rather than being cleared and the caller sees no error.
	 */
	void setScopeByString(String scope) {
		try {
			m_scope = Class.forName(scope);
		}
		catch (Exception e) { }
	}

	/** @return	a <code>Class</code> object
	 */
	public Class getObjType()
	{
		return(m_objType);
	}

	void setObjType(Class objType) {
		m_objType = objType;
	}

	/**
	 * Same pattern as setScopeByString: a name that cannot be loaded leaves m_objType unchanged
	 * and no error reaches the caller.
	 */
	void setObjTypeByString(String objType) {
		try {
			m_objType = Class.forName(objType);
		}
		catch (Exception e) { }
	}

	String getSQL()
	{
		return this.m_sql;
	}

	void setSQL(String sql) {
		this.m_sql = sql;
	}

	boolean isComplex() {
		return(this.m_isComplex);
	}

	void setComplex(boolean flag) {
		this.m_isComplex = flag;
	}

	/** @return	attribute name
	 */
	public String getAttrName()
	{
		return m_attrName;
	}

	String getTableName()
	{
		return m_tableName;
	}

	String getColumnName()
	{
		return m_columnName;
	}

	/** @return	the value representative of the column decoding,
	 *				one of the defined constants DECODE_UID_xxx
	 */
	public long getColumnDecode() {
		return m_colDecode;
	}

	/** @return	the value representative of the column type,
	 *				one of the defined constants TYPE_UID_xxx
	 */
	public long getColumnType() {
		return m_colType;
	}

	void setAttrName(String attrName)
	{
		m_attrName = attrName;
	}

	void setTableName(String tableName)
	{
		m_tableName = tableName;
	}

	void setColumnName(String columnName)
	{
		m_columnName = columnName;
	}

	void setColumnDecode(long colDecode)
	{
		m_colDecode = colDecode;
	}

	void setColumnType(long colType)
	{
		m_colType = colType;
	}

	/**
	 * A null argument leaves the current code untouched; otherwise matching is exact and
	 * case-sensitive, so "date" gives DECODE_UID_DATE while "Date" or "text" both fall through to
	 * DECODE_UID_STRING.
	 */
	void setColumnDecodeByString(String colDecode) {
		if (colDecode == null) return;
		if (colDecode.equals(AttributeMapEntry.DECODE_ID_DATE)) {
			setColumnDecode(AttributeMapEntry.DECODE_UID_DATE);
		}
		else if (colDecode.equals(AttributeMapEntry.DECODE_ID_NUMBER)) {
			setColumnDecode(AttributeMapEntry.DECODE_UID_NUMBER);
		}
		else {
			setColumnDecode(AttributeMapEntry.DECODE_UID_STRING);
		}
	}

	/**
	 * Same rules as setColumnDecodeByString: null is ignored, matching is exact and
	 * case-sensitive, and any other string, for example "Long", becomes TYPE_UID_STRING.
	 */
	void setColumnTypeByString(String colType) {
		if (colType == null) return;
		if (colType.equals(AttributeMapEntry.TYPE_ID_ADMSPEC)) {
			setColumnType(AttributeMapEntry.TYPE_UID_ADMSPEC);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_ADMUID)) {
			setColumnType(AttributeMapEntry.TYPE_UID_ADMUID);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_SPECOBJ)) {
			setColumnType(AttributeMapEntry.TYPE_UID_SPECOBJ);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_UIDOBJ)) {
			setColumnType(AttributeMapEntry.TYPE_UID_UIDOBJ);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_BOOLEAN)) {
			setColumnType(AttributeMapEntry.TYPE_UID_BOOLEAN);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_CLASS)) {
			setColumnType(AttributeMapEntry.TYPE_UID_CLASS);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_INT)) {
			setColumnType(AttributeMapEntry.TYPE_UID_INT);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_LONG)) {
			setColumnType(AttributeMapEntry.TYPE_UID_LONG);
		}
		else if (colType.equals(AttributeMapEntry.TYPE_ID_OBJECT)) {
			setColumnType(AttributeMapEntry.TYPE_UID_OBJECT);
		}
		else {
			setColumnType(AttributeMapEntry.TYPE_UID_STRING);
		}
	}

	/**
	 * Reports only the name, table, column, numeric type code and SQL; decode, scope, object type,
	 * the complex flag and the three lists are not shown.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("Attr:   "+getAttrName()+"\n");
		b.append("Table:  "+getTableName()+"\n");
		b.append("Column: "+getColumnName()+"\n");
		b.append("Type:   "+getColumnType()+"\n");
		b.append("SQL:    "+getSQL()+"\n");
		return(b.toString());
	}

	/**
	 * Duplicates are kept, and the three lists are filled independently, so nothing here keeps
	 * their lengths in step with one another.
	 */
	void addAttr(String val) {
		if (m_nameList == null) {
			m_nameList = new Vector();
		}
		m_nameList.add(val);
	}
	void addValue(String val) {
		if (m_valueList == null) {
			m_valueList = new Vector();
		}
		m_valueList.add(val);
	}
	void addEntryOrder(Long val) {
		if (m_entryOrder == null) {
			m_entryOrder = new Vector();
		}
		m_entryOrder.add(val);
	}

	/**
	 * Each getter hands back the list object itself, so changes a caller makes to it show up in
	 * this entry.
	 */
	Vector getAttrs() {
		return m_nameList;
	}
	Vector getValues() {
		return m_valueList;
	}
	Vector getEntryOrders() {
		return m_entryOrder;
	}

}
