/*
 * Answers attribute queries for Validset objects, adding the per-row value columns and display
 * order that the generic query path does not fill. validateAttr rejects any other object type.
 * internalPostExecute collects the requested value attributes through updateAttrSet and counts the
 * set's rows with countValidsetValues. It then either stores empty lists or reads every row once,
 * filling one list per requested attribute. The remaining names are handed to the superclass
 * afterwards.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.helper.DBLimits;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.Validset;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsValidsetCmd extends QueryAttrsCmd
{
  /**
   * Cached result of classForName for the BaseDatabase class, filled on first use in
   * internalPostExecute and reused by later calls.
   */
  static Class baseDatabaseClass;

  public QueryAttrsValidsetCmd()
    throws AttrException
  {}

  /**
   * Runs the inherited checks first, then rejects a command object that is not a Validset; a null
   * object passes this check.
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
    throws AttrException
  {
    super.validateAttr(name, attrDef, attrValue);
    if(name.equals("-CmdArguments.AdmObject") && attrValue != null && !(attrValue instanceof Validset))
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
    else
      return;
  }

  protected List internalPostExecute(AdmObject admObj, Filter filter, List attrNames)
    throws DBIOException, DimBaseException, AdmException
  {
    // The caller's list is copied, so the updateAttrSet calls and the final superclass call work
    // on a fresh ArrayList rather than on the list that was passed in.
    List origAttrNames = attrNames;
    attrNames = new ArrayList(origAttrNames);
    // fetchAttrs starts as null and takes the value returned by each updateAttrSet call; the null
    // and empty test below means no database work is done unless at least one of these nine names
    // ended up in it.
    Set fetchAttrs = null;
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_display_order");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column1_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column2_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column3_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column4_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column5_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column6_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column7_values");
    fetchAttrs = updateAttrSet(fetchAttrs, attrNames, "-AdmAttrNames.validset_column8_values");
    if(fetchAttrs != null && !fetchAttrs.isEmpty())
    {
      // Relies on the object being an AdmUidObject; the uid keys both the count query and the row
      // query.
      long validsetUid = ((AdmUidObject)admObj).getAdmUid().getUid();
      // The count decides whether the row query runs at all, and it is also the starting capacity
      // of each list below.
      int nValues = countValidsetValues(validsetUid);
      // With no rows, each requested attribute is set to an empty list rather than left unset, and
      // no second query is opened.
      if(nValues == 0)
      {
        if(fetchAttrs.contains("-AdmAttrNames.validset_column1_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column1_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column2_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column2_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column3_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column3_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column4_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column4_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column5_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column5_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column6_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column6_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column7_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column7_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_column8_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column8_values", new ArrayList());
        if(fetchAttrs.contains("-AdmAttrNames.validset_display_order"))
          admObj.setAttrValue("-AdmAttrNames.validset_display_order", new ArrayList());
      } else
      {
        // When getDBType returns 4, the statement is switched with resetMessage(1165) before any
        // binding, and two more inputs follow the uid: the maximum value length from DBLimits, as
        // a string, and the schema name.
        DBIO dbio = new DBIO(1437);
        int dbType = dbio.getDBType();
        if(dbType == 4)
          dbio.resetMessage(1165);
        dbio.bindInput(validsetUid);
        if(dbType == 4)
        {
          DBLimits limits = DBLimits.getLimits(dbio);
          int validsetValueMaxlen = limits.getMaxValidsetValueLength();
          dbio.bindInput(Integer.toString(validsetValueMaxlen), 5);
          String schema = null;
          // The BaseDatabase class is looked up once and kept in baseDatabaseClass; the id of the
          // current root object of that class is bound as the schema.
          AdmObject curRootObj = AdmCmd.getCurRootObj(baseDatabaseClass != null ? baseDatabaseClass : (baseDatabaseClass = classForName("solsario.adm.dimensions.objects.BaseDatabase")));
          schema = curRootObj.getId();
          dbio.bindInput(schema, 5);
        }
        dbio.readStart();
        List displayOrders = null;
        List column1Values = null;
        List column2Values = null;
        List column3Values = null;
        List column4Values = null;
        List column5Values = null;
        List column6Values = null;
        List column7Values = null;
        List column8Values = null;
        // Only lists for requested attributes are created; the rest stay null and are never
        // touched, because every later use is guarded by the same contains test.
        if(fetchAttrs.contains("-AdmAttrNames.validset_display_order"))
          displayOrders = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column1_values"))
          column1Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column2_values"))
          column2Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column3_values"))
          column3Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column4_values"))
          column4Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column5_values"))
          column5Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column6_values"))
          column6Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column7_values"))
          column7Values = new ArrayList(nValues);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column8_values"))
          column8Values = new ArrayList(nValues);
        // Each row adds one entry to every requested list, so all lists end with the same length
        // and index i across them belongs to row i. Result column 2 is the display order and
        // columns 3 to 10 are value columns 1 to 8.
        while(dbio.read()) 
        {
          if(fetchAttrs.contains("-AdmAttrNames.validset_display_order"))
          {
            int displayOrder = dbio.getInt(2);
            // A display order of 0 is stored as null, so rows with orders 5, 0, 2 give the list
            // [5, null, 2].
            displayOrders.add(displayOrder != 0 ? new Integer(displayOrder) : null);
          }
          if(fetchAttrs.contains("-AdmAttrNames.validset_column1_values"))
            column1Values.add(dbio.getString(3));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column2_values"))
            column2Values.add(dbio.getString(4));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column3_values"))
            column3Values.add(dbio.getString(5));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column4_values"))
            column4Values.add(dbio.getString(6));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column5_values"))
            column5Values.add(dbio.getString(7));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column6_values"))
            column6Values.add(dbio.getString(8));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column7_values"))
            column7Values.add(dbio.getString(9));
          if(fetchAttrs.contains("-AdmAttrNames.validset_column8_values"))
            column8Values.add(dbio.getString(10));
        }
        // Closes the statement before the lists are stored on the object.
        dbio.close();
        if(fetchAttrs.contains("-AdmAttrNames.validset_display_order"))
          admObj.setAttrValue("-AdmAttrNames.validset_display_order", displayOrders);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column1_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column1_values", column1Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column2_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column2_values", column2Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column3_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column3_values", column3Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column4_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column4_values", column4Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column5_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column5_values", column5Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column6_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column6_values", column6Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column7_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column7_values", column7Values);
        if(fetchAttrs.contains("-AdmAttrNames.validset_column8_values"))
          admObj.setAttrValue("-AdmAttrNames.validset_column8_values", column8Values);
      }
    }
    // Delegates with the copied name list, after the value attributes have been set on admObj.
    return super.internalPostExecute(admObj, filter, attrNames);
  }

  /**
   * Runs statement 1166 with the uid and returns the integer in column 1 of the first row, or 0
   * when the query returns no row; only the first row is read.
   */
  private int countValidsetValues(long validsetUid)
    throws DBIOException, DimBaseException, AdmObjectException
  {
    DBIO dbio = new DBIO(1166);
    dbio.bindInput(validsetUid);
    dbio.readStart();
    int rowCount = 0;
    if(dbio.read())
      rowCount = dbio.getInt(1);
    dbio.close();
    return rowCount;
  }

  /**
   * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so callers
   * need not catch a checked exception.
   */
  static Class classForName(String className){
	try { return Class.forName(className); } catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
