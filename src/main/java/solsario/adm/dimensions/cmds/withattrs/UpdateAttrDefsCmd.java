package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DBLimits;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.objects.userattrs.AttributeLovDefinition;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrDefsCmd extends DBIOCmd {

/**
 * Filled on first use by the constructor, so the class lookup runs only once per class loading.
 */
static Class admObjectClass;

public UpdateAttrDefsCmd() throws AttrException {
    setAlias("WithAttrs.UpdateDefs");
    // The object argument is mandatory and must be an AdmObject.
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true,
                             admObjectClass == null ? admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject") : admObjectClass));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
}

public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // Either a single String or a List is accepted; execute turns both forms into one list.
    if (name.equals("-CmdArguments.attributeNames")) {
        if (!(attrValue instanceof String) && !(attrValue instanceof List))
            throw new AttrException ("Error: Attribute name should be a singular String or a List of String's",
                                        attrDef, attrValue);
    }
}

/**
* Create the definitions of the specified user defined attributes on the object's type.
*/
public Object execute() throws DimBaseException, AdmException {
    validateAllAttrs();
    AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    List attrNames = null;
    if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
        attrNames = new Vector();
        attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    }
    else
        attrNames = new Vector((List)getAttrValue("-CmdArguments.attributeNames"));
    String attrName = null;
    for (int i=0; i<attrNames.size(); i++) {
        attrName = (String)attrNames.get(i);
        // Names that are null, empty or start with '-' are not handled here and stay in the list.
        if (attrName != null && attrName.length()>0 && attrName.charAt(0) != '-')
        {
            updateUserDefinedAttrDef((AdmUidObject)admObj, attrName);
            // The next name shifts into slot i after the removal, so i steps back to avoid
            // skipping it.
            attrNames.remove(i);
            i--;
        }
    }
    // Any name still left was not handled; only the first one is reported.
    if (attrNames.size() > 0)
        throw new DimInvalidAttributeException((String)attrNames.get(0));   // unsupported attribute
    return null;
}

/**
* Add the definition of attrName to the given object's type, creating the global attribute
* definition first if it does not exist yet.
*/
private void updateUserDefinedAttrDef(AdmUidObject admUidObj, String attrName) throws DimBaseException, AdmException {
    AttributeDefinition userDefinedAttrDef = (AttributeDefinition)admUidObj.getAttrDef(attrName);
    AttributeLovDefinition ald = userDefinedAttrDef.getLov();
    String vsUid = "";
    if (ald != null)
        vsUid = ald.getAdmUid().toString();

    String tmpSpec = admUidObj.getAdmSpec().getSpec();
    // The spec is read as "product:type-rest", e.g. "P:T-Item" gives productId "P" and typeId "T".
    // If ':' or '-' is missing, or '-' comes before ':', substring throws.
    int index = tmpSpec.indexOf(':');
    int index2 = tmpSpec.indexOf('-');
    String productId = tmpSpec.substring(0, index);
    String typeId = tmpSpec.substring(index + 1, index2);
    long typeUid = admUidObj.getAdmUid().getUid();

    // Global user types use "U" as their type id.
    if (typeId.equals("$GLOBAL") && tmpSpec.endsWith("User"))
        typeId = "U";

    //
    // Type uid 6 is stored as 54
    //
    if (typeUid == 6L)
        typeUid = 54L;

    String scope = "";
    String attrType = "";

    // The scope follows the spec suffix; any other suffix leaves the scope empty.
    if (tmpSpec.endsWith("ChangeDocument")) scope = "C";
    else if (tmpSpec.endsWith("Item")) scope = "I";
    else if (tmpSpec.endsWith("User")) scope = "U";

    // Check to see if this is a single lined user_defined_attrs record

    if (userDefinedAttrDef.isMultiLined() || userDefinedAttrDef.isMultiValued())
      attrType = "2";
    else
      attrType = "1";

    DBIO query = null;
    int retAttrNo = 0;

    // An empty product and type look up the global definition; 0 means none was found.
    userDefinedAttrDef.setAttrNo(attrExists("", scope,
                                userDefinedAttrDef.getName().toUpperCase(), ""));

    // A number is allocated and the global record written only when no global definition exists;
    // otherwise the existing number is reused.
    if (userDefinedAttrDef.getAttrNo() <= 0)
    {
      //
      // Go get the next free attribute number available for global attributes
      //
      userDefinedAttrDef.setAttrNo(getNextFreeAttrNumber(scope));

      query = new DBIO(1042);
      query.bindInput(userDefinedAttrDef.getAttrNo());
      query.bindInput(attrType);
      query.bindInput(userDefinedAttrDef.getPrompt());
      query.bindInput(userDefinedAttrDef.getDisplayWidth());
      query.bindInput(userDefinedAttrDef.getActualWidth());
      query.bindInput(userDefinedAttrDef.getName().toUpperCase());
      query.bindInput(userDefinedAttrDef.isDisplayed() ? "Y" : "N");
      query.bindInput(userDefinedAttrDef.getTypeOfAttr());
      query.bindInput(userDefinedAttrDef.isCatalogDisplay() ? "Y" : "N");
      query.bindInput(scope);
      query.bindInput("");
      query.write();
    }

    //
    // Cut the attribute prompt down to at most 15 characters
    //
    String tmpPrompt = userDefinedAttrDef.getPrompt();
    if (tmpPrompt.length() > 15)
      tmpPrompt = tmpPrompt.substring(0, 15);

    // Check if this attribute exists on this type/product
  
    retAttrNo = attrExists(productId, scope, 
                           userDefinedAttrDef.getName().toUpperCase(), typeId);
  
    // The per-type record is written only when it is not already present; a repeat raises
    // DimAlreadyExistsException.
    if ( retAttrNo == 0) {
      //
      // Now update the data to the database
      //
      query = new DBIO(1043);
      query.bindInput(productId);
      query.bindInput(userDefinedAttrDef.getAttrNo());
      query.bindInput(scope);
      query.bindInput(userDefinedAttrDef.getName().toUpperCase());
      query.bindInput(tmpPrompt);
      query.bindInput(typeId);
      query.bindInput(String.valueOf(typeUid));
      query.bindInput(vsUid);
      query.bindInput("1");
      query.bindInput("");
      query.bindInput("");
      query.bindInput("");
      query.bindInput(userDefinedAttrDef.getHelpMsg());
      query.bindInput(userDefinedAttrDef.isDisplayed() ? "Y" : "N");
      query.bindInput(userDefinedAttrDef.getTypeOfAttr());
      query.bindInput(userDefinedAttrDef.isAllRevisions() ? "Y" : "N");
      query.bindInput(userDefinedAttrDef.getDefaultValue());
      query.bindInput("");
      query.bindInput("");
      query.bindInput(userDefinedAttrDef.isPrevRevision() ? "Y" : "N");
      query.write();
    }
    else {
      throw new DimAlreadyExistsException("Error: Attribute \"" + userDefinedAttrDef.getName().toUpperCase() + "\" already exists on type \"" + typeId + "\"!");
    }
}

/**
* Check to see if this attribute exists
*
* @param productId
* @param scope
* @param variable
* @param type
*
* @return 0 if it does not exist else the attribute number
*/
private int attrExists(String productId, String scope, String variable, String type)
throws DimBaseCmdException, AdmObjectException, AdmException {

  DBIO query = null;
  int uid = 0;

  if (productId.equals("")) query = new DBIO(1045);
  else {
    query = new DBIO(1046);
    query.bindInput(productId);
    query.bindInput(type);
  }
  query.bindInput(scope);
  query.bindInput(variable);

  query.readStart();
  // If several rows match, the last row read decides the result.
  while (query.read()) {
    uid = query.getInt(1);
  }

  return uid;
}

/**
 * Fetches the next free attribute number for the given scope.
 * @param scope, global attribute scope
 * @throws DBIOException, database error
 * @throws DimAlreadyExistsException, no more attributes numbers available
 * @return the first free attribute number
 */
private int getNextFreeAttrNumber(String scope)
throws DimBaseCmdException, AdmObjectException, AdmException {
  DBIO query = null;
  // Attribute numbers start at 1.
  int i = 1;

  try {
    query = new DBIO(1044);
    query.bindInput(scope);
    query.readStart();
  }
  catch (DBIOException ex) {
    Debug.println("Error querying attribute numbers - " + ex);
    throw ex;
  }

  //
  // Get the maximum number of attribute definitions allowed
  //
  int max = DBLimits.getLimits(query).getMaxAttrNo();

  //
  // Check to see if this attribute number already exists
  // If yes the go to the next attr number available
  //
  while (query.read()) {
    // Rows are taken to arrive in ascending order and the first gap wins: 1,2,4 with max 10 gives
    // 3, and 1,2,3 gives 4.
    if (i > max || query.getInt(1) != i)  //no more room or free number found
      break;
    i++;
  }

  // i passes max only when every number from 1 to max is taken.
  if (i > max) {
    throw new DimAlreadyExistsException("There are already the maximum, " + max +
                             ", global attribute definitions.");
  }
  return i;
}

/**
* Equivalent to {@link Class#forName} but with no checked exceptions.
*/
static Class classForName(String className) {
    try {
        return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
        // Rethrown as an Error so that callers need not catch or declare a checked exception.
        throw new NoClassDefFoundError(e.getMessage());
    }
}
}
