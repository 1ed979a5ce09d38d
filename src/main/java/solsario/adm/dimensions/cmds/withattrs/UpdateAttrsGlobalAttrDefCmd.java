/*
 * Changes the data type and maximum length of a global attribute definition by writing the
 * global_attributes table directly. internalPreExecute gathers the two requested attribute names
 * into a set and calls executeUpdate only when that set is non-empty. executeUpdate requires the
 * admin privilege for user-scoped definitions and checks that the attribute exists for the scope's
 * type flag. It then reads the new values and maps the data type class to a one-letter code.
 * updateAttrDefAttrs receives the result and builds the UPDATE statement column by column through
 * updateSQL.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.GlobalAttributeDefinition;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class UpdateAttrsGlobalAttrDefCmd extends UpdateAttrsCmd {
	/**
	 * Class objects cached lazily through classForName; each is loaded the first time a comparison
	 * needs it.
	 */
	static Class userClass;
	static Class stringClass;
	static Class numberClass;
	static Class integerClass;
	static Class dateClass;
	
  public UpdateAttrsGlobalAttrDefCmd() throws AttrException
  {
	super();
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue)
	 throws AttrException {
	super.validateAttr(name, attrDef, attrValue);

    if (name.equals("-CmdArguments.AdmObject") &&
	  !(attrValue instanceof GlobalAttributeDefinition))
	{
	  throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
	}
  }

  protected List/*<String>*/ internalPreExecute(AdmObject admObj, List/*<String>*/ origAttrNames)
	 throws DBIOException, DimBaseException, AdmException {
	List/*<String>*/ attrNames = new ArrayList(origAttrNames);

    Set/*<Integer>*/ attrSet = updateAttrSet(null, attrNames, "-AdmAttrNames.ATTRDEF_DATATYPE");
	attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH");
	if (attrSet == null || attrSet.isEmpty())
	  return attrNames; // nothing to update

	executeUpdate(admObj, attrSet);

	return attrNames;
  }

  private void executeUpdate(AdmObject admObj, Set/*<Integer>*/ attrSet)
	 throws DBIOException, DimBaseException, AdmException {
	Integer attrNo = (Integer)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_ATTRNO");
	String attrName = (String)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.id");
	Class scopeClass = (Class)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.parent_class");
	// Only definitions scoped to User need the ADMIN_USERMAN privilege; other scopes pass this
	// check.
	if ((userClass == null ?
		 (userClass = classForName("solsario.adm.dimensions.objects.User")) :
		 userClass).equals(scopeClass) && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_USERMAN"))
		throw new DimNoPrivilegeException("ADMIN_USERMAN");

	String typeFlag = TypeUtils.getTypeFlag(scopeClass);
	if (!DoesExistHelper.globalAttributeExists(attrName, typeFlag))
	  throw new DimAlreadyExistsException("Error: "+TypeUtils.getClassName(scopeClass)+" Type attribute + "+attrName+" does not exist.");

	Class dataTypeClass = (Class)getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_DATATYPE", attrSet);
	Integer maxLength = (Integer)getAttrValue(admObj, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH", attrSet);
	
	// At least one of the two new values must be present, otherwise the statement would set no
	// column.
	if (dataTypeClass == null && maxLength == null)
	  throw new DimInvalidAttributeException("Must specify attributes to be updated");

	if (maxLength != null)
	  {
		Integer aw = (Integer)AdmHelperCmd.getAttributeValue(admObj, "-AdmAttrNames.ATTRDEF_ACTUALWIDTH");
		if (aw == null)
		  throw new DimInvalidAttributeException("Error: attribute maximum length is null.");
	  }

	// Class to String
	String attrClass = null;
	if (dataTypeClass != null)
	  {
		// Only String, Number, Integer and Date are accepted; any other class fails before a code
		// is chosen.
		if (!(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).equals(dataTypeClass) &&
			!(numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass).equals(dataTypeClass) &&
			!(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass).equals(dataTypeClass) &&
			!(dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass).equals(dataTypeClass))
		  throw new DimInvalidAttributeException("Error: invalid attribute data type value.");

    // Maps the class to the code written to attr_class: Number to N, Date to D, Integer to I,
    // String to C, so an Integer type yields I. attrClass stays null when no data type was given,
    // and that leaves the column out of the statement.
    if ((numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass).equals(dataTypeClass))
	  attrClass = "N";
	else if ((dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass).equals(dataTypeClass))
	  attrClass = "D";
	else if ((integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass).equals(dataTypeClass))
	  attrClass = "I";
    else if ((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).equals(dataTypeClass))
	  attrClass = "C";
	  }

	updateAttrDefAttrs(attrNo, typeFlag, attrClass, maxLength);
  }

  private void updateAttrDefAttrs(Integer attrNo, String typeFlag, String attrClass, Integer maxLength)
	 throws DBIOException, DimBaseException, AdmObjectException {
	// With both values present the text becomes "UPDATE global_attributes SET
	// attr_class=:I1,max_len=:I2 WHERE attr_no=:I3 AND type_flag=:I4". With only maxLength it
	// becomes "UPDATE global_attributes SET max_len=:I2 WHERE attr_no=:I3 AND type_flag=:I4".
	StringBuffer buf = new StringBuffer();
    buf.append("UPDATE global_attributes SET ");
	boolean addComma = false;

	addComma = updateSQL(attrClass, buf, addComma, "attr_class", ":I1");
	addComma = updateSQL(maxLength, buf, addComma, "max_len", ":I2");
	buf.append(" WHERE attr_no=:I3 AND type_flag=:I4");

	String queryStr = buf.toString();
	DBIO query = new DBIO(queryStr);
    query.bindInput(attrClass);
	// A null maxLength is bound as 0.
	query.bindInput(maxLength != null ? maxLength.intValue() : 0L);
	query.bindInput(attrNo.toString());
	query.bindInput(typeFlag);
    query.write();
  }

  /**
   * Appends "column=marker" only for a non-null value, with a comma in front when an earlier
   * column was written. It returns whether the next column needs a comma, so the caller threads
   * the flag through each call.
   */
  private boolean updateSQL(Object columnValue, StringBuffer buf, boolean bAddComma, String column, String marker) {
	if (columnValue != null)
	  {
		if (bAddComma)
		  buf.append(',');
		buf.append(column).append('=').append(marker);
		bAddComma = true;
	  }
	return bAddComma;
  }

/**
 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so lookups can be written
 * inline in conditions.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch ( ClassNotFoundException e ) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
