/*
 * Creates a new object type for a product. The constructor declares the command's arguments, and
 * validateAttr accepts only five object classes. execute then validates and defaults the inputs,
 * checks the privilege and naming rules, and writes the type inside one database transaction. Item
 * and change document types first get an entity row whose new id is bound into the type row, and
 * item types also get a default library. Class objects for the supported classes are loaded by
 * name on first use and cached in static fields shared by all instances.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.ArrayList;

import lombok.SneakyThrows;
import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.cmds.helper.ValidationHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class CreateTypeCmd extends DBIOCmd {


    /**
     * Defines the arguments of the command.
     *
     * @throws AttrException
     */
    public CreateTypeCmd() throws AttrException {
        // The alias is the name under which this command is registered and looked up, as other
        // commands are fetched through AdmCmd.getCmd.
        setAlias("Creatable.Create");

        // The object class argument is a Class value rather than a name, so validateAttr and
        // execute compare it with the loaded class objects using equals.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObjectClass", true,
                                 java.lang.Class.class));

        //product_name
        setAttrDef(new CmdArgDef("-AdmAttrNames.product_name", true,
                                 java.lang.String.class));

        //object_id
        setAttrDef(new CmdArgDef("-AdmAttrNames.id", true,
                                 java.lang.String.class));

        //object_desc
        setAttrDef(new CmdArgDef("-AdmAttrNames.description", true,
                                 java.lang.String.class));

        //chdoc_super_type
        setAttrDef(new CmdArgDef("-AdmAttrNames.chdoc_super_type", false,
                                 new Integer(-1), java.lang.Integer.class));

        //lifecycle_spec
        setAttrDef(new CmdArgDef("-AdmAttrNames.lifecycle_id", false,
                                 java.lang.String.class));

        //type_options
        setAttrDef(new CmdArgDef("-AdmAttrNames.type_options", false,
                                 new Integer(-1), java.lang.Integer.class));

        //type_options_buildable
        setAttrDef(new CmdArgDef("-AdmAttrNames.type_buildable", false,
                                 Boolean.FALSE, java.lang.Boolean.class));

        //type_options_disabled
        setAttrDef(new CmdArgDef("-AdmAttrNames.type_disabled", false,
                                 Boolean.FALSE, java.lang.Boolean.class));

        //int_spec
        setAttrDef(new CmdArgDef("-CmdArguments.int_spec", false,
                                 java.lang.String.class));

    }

    /**
     * Validates the attributes supplied
     *
     * @param name  name of the attribute
     * @param def   associated attribute definition
     * @param value value of the attribute
     *
     * @throws AttrException
     */
    public void validateAttr(String name, AttrDef def, Object value) throws
            AttrException {
        // The base validation runs first, so the class check below only sees values that already
        // passed the generic attribute checks.
        super.validateAttr(name, def, value);

        // Only the object class argument gets an extra check here; every other argument relies on
        // the base validation and on the checks in execute.
        if (name.equals("-CmdArguments.AdmObjectClass")) {
            //check if this is an object class implemented in this version.
            if (!value.equals(itemClass == null ?
                          (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass)
                    && !value.equals(changeDocumentClass == null ?
                          (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass)
                    && !value.equals(baselineClass == null ?
                          (baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass)
                    && !value.equals(partClass == null ?
                          (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass)
                    && !value.equals(workSetClass == null ?
                          (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : workSetClass)) {
                // This throw is reached only when the value equals none of Item, ChangeDocument,
                // Baseline, Part or WorkSet; each comparison loads its class on first use.
                throw new AttrException(
                        "Error: Object type is not supported!",
                        def, value);
            }
        }

    }

    /**
     * Execute the command.
     *
     * @return the result of the operation
     *
     * @throws DBIOException
     * @throws DimBaseException
     * @throws AdmException
     */
    @SneakyThrows
    public Object execute() throws DBIOException, DimBaseException, AdmException {

        // All attributes are validated before any value is read, so the casts below can assume the
        // declared types and the defaults from the constructor.
        validateAllAttrs();
        Class admObjToCheck = (Class) getAttrValue(
                "-CmdArguments.AdmObjectClass");
        // The product id is validated and possibly normalised, and the returned value is used from
        // here on instead of the raw argument.
        String productName = ValidationHelper.validateProductId( (String)
                getAttrValue("-AdmAttrNames.product_name"));
        String typeName = (String) getAttrValue("-AdmAttrNames.id");
        // Item type names go through their own validation rule, and every other class uses the
        // general type id rule.
        if ((itemClass == null ?
                (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass).equals(admObjToCheck)) {
            typeName = ValidationHelper.validateItemTypeId(typeName);
        } else {
            typeName = ValidationHelper.validateTypeId(typeName);
        }
        String desc = ValidationHelper.validateDescription( (String)
                getAttrValue(
                        "-AdmAttrNames.description"), false);
        // The true flag is passed here, and the code below treats a null result as no lifecycle
        // given, skipping the existence check.
        String lifecycle = ValidationHelper.validateLifecycleId( (String)
                getAttrValue("-AdmAttrNames.lifecycle_id"), true);
        // A value of -1 is the constructor's default and means the caller gave no super type; only
        // the change document branch below replaces it.
        int chdocSuperType = ( (Integer)
                              getAttrValue("-AdmAttrNames.chdoc_super_type")).
                intValue();
        // A value of -1 means no options were given, and each class branch below substitutes its
        // own default.
        int options = ( (Integer) getAttrValue("-AdmAttrNames.type_options")).
                intValue();
        boolean buildable = ( (Boolean)
                             getAttrValue("-AdmAttrNames.type_buildable")).
                booleanValue();
        boolean disabled = ( (Boolean)
                            getAttrValue("-AdmAttrNames.type_disabled")).
                booleanValue();

        // first check if user has the relevant application privilege
        if (!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN",
                                                      productName)) {
            // The privilege is checked per product, before any name checks or database writes take
            // place.
            throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN",
                                              productName);
        }

        // check if user has forgotten to enter name
        if (typeName.equals("*")) {
            // The name "*" is rejected outright even if validation let it through.
            throw new DimInvalidAttributeException(
                    "Error: * is not avalid type name.");
        }

        // now set the log string
        setAttrValue("-CmdArguments.int_spec",
                     productName + ":" + typeName + "-" +
                     admObjToCheck.getName());

        // The type flag derived from the class is used both in the existence check and as an input
        // of the type row.
        String typeFlag = TypeUtils.getTypeFlag(admObjToCheck);

        // object class, 0 where not applicable
        int objclass = 0;
        // The library stays null for every class except change documents and is bound as a
        // nullable String.
        String library = null;
        if (admObjToCheck.equals(itemClass == null ?
                          (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass)) {
            // Item types use object class 59, and with no options given they get 4129.
            objclass = 59;
            // normal item type option
            if (options == -1) {
                options = 4129;
            }
        } else if (admObjToCheck.equals(changeDocumentClass == null ?
                          (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass)) {
            // Change document types use object class 40 and the fixed library value "$DATABASE".
            objclass = 40;
            library = "$DATABASE";
            // default options
            if (options == -1) {
                options = 2048;
            }
            // default super type
            if (chdocSuperType == -1) {
                // The super type is derived from the options. With the default 2048, bit 0x800 is
                // set, so the super type becomes 2. With options 0 the bit is clear, the next test
                // holds, and the super type becomes 1.
                if ( (options & 0x800) == 2048) {
                    chdocSuperType = 2;
                } else if ( (options & 0) == 0) {
                    chdocSuperType = 1;
                } else if ( (options & 0x810) == 2064) {
                    chdocSuperType = 4;
                } else if ( (options & 0x800) == 2048) {
                    chdocSuperType = 3;
                } else {
                    chdocSuperType = 2;
                }
            }
        } else if (admObjToCheck.equals(baselineClass == null ?
                          (baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass)) {
            // default options
            if (options == -1) {
                // Baseline types keep object class 0 and default their options to 0.
                options = 0;
            }

        } else if (admObjToCheck.equals(partClass == null ?
                          (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass)) {
            // default lifecycle
            lifecycle = "LC_PART";
            // default options
            if (options == -1) {
                // For Part types the lifecycle above has already been replaced by "LC_PART",
                // whatever the caller passed, so the existence check below tests that name.
                options = 0;
            }

        } else if (admObjToCheck.equals(workSetClass == null ?
                          (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : workSetClass)) {
            if (options == -1) {
                // WorkSet types keep object class 0 and default their options to 0.
                options = 0;
            }
        }

        // added for convinience
        boolean cd = admObjToCheck.equals(changeDocumentClass == null ?
                          (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) : changeDocumentClass);
        // These flags repeat the class comparisons once so the checks below can combine them
        // without reloading classes.
        boolean item = admObjToCheck.equals(itemClass == null ?
                          (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass);
        boolean baseline = admObjToCheck.equals(baselineClass == null ?
                          (baselineClass = loadClass("solsario.adm.dimensions.objects.Baseline")) : baselineClass);
        boolean workSet = admObjToCheck.equals(workSetClass == null ?
                          (workSetClass = loadClass("solsario.adm.dimensions.objects.WorkSet")) : workSetClass);
        boolean part = admObjToCheck.equals(partClass == null ?
                          (partClass = loadClass("solsario.adm.dimensions.objects.Part")) : partClass);

        // sequence flag, set for change document types only
        int seq = cd ? 1 : 0;

        // The library lookup runs before the transaction because it uses a separate command, and
        // only for item types.
        boolean hasDefNormItemLibrary = false;
        if (item) {
            hasDefNormItemLibrary = productHasDefaultNormalItemLibrary(
                    productName);
        }

        // CHECK

        // check lifecycle : must exist
        if (lifecycle != null) {
            // An empty lifecycle string is rejected, while a null one skips this block entirely.
            if (lifecycle.length() == 0) {
                throw new DimInvalidAttributeException(
                        "Error: lifecycle name must be specified.");
            }
            else if (!DoesExistHelper.lifecycleExists(lifecycle)) {
                throw new DimNotExistsException("Dimensions lifecycle " +
                        lifecycle + " does not exist.");
            }
        }

        // check if type already exists
        if (DoesExistHelper.typeExists(productName, typeName, typeFlag) ) {
            // Existence is checked by product, name and type flag, so the same name may exist
            // under a different object class.
            throw new DimAlreadyExistsException("Dimensions Type " + productName + ":" + typeName + " already exists!");
        }

        // must not allow an item type of exact same name as an item_type_group.
        if (item) {
            // This group check applies only to item types and is done by a separate query command
            // before anything is written.
            if (itemTypeGroupExists(typeName)) {
                throw new DimAlreadyExistsException(
                        "Error: There is currently an item type group used within Release Templates with the name " +
                        typeName + ". Please use a different name.");
            }
        }

        // item, change document, baseline and workset type names must not contain ":", "-", "." or ";"
        if ( (item || cd || baseline || workSet)) {
            // containsSpecialChars stops at the first match. For example "A-B" fails for items but
            // passes for Part types, which allow "-".
            if (containsSpecialChars(typeName, ":-.;")) {
                throw new DimInvalidAttributeException(
                        "Error: You cannot use the characters :-.; in this type.");
            }
        }
        // do not allow Part type names to contain ":", "." or ";"
        else if (part) {
            if (containsSpecialChars(typeName, ":.;")) {
                throw new DimInvalidAttributeException(
                        "Error: You cannot use the characters :.; in this type.");
            }
        }

        // CODE
        DBIOTransactionManager tm = new DBIOTransactionManager();

        // The anonymous transaction class can only capture final locals, so every value it needs
        // is copied into a final variable here.
        final String finalTypeName = typeName;
        final int finalObjclass    = objclass;
        final boolean finalHasDefNormItemLibrary  = hasDefNormItemLibrary;
        final Class finalAdmObjToCheck    = admObjToCheck;

        final String finalProductName = productName;
        // The two booleans are stored as "Y" or "N" strings in the type row.
        final String finalDisabled    = disabled ? "Y" : "N";
        final String finalBuildable   = buildable ? "Y" : "N";
        final String finalLibrary     = library;
        final int finalChdocSuperType = chdocSuperType;
        final String finalTypeFlag = typeFlag;
        final int finalOptions = options;
        final String finalLifecycle = lifecycle;
        final String finalDesc = desc;
        final int finalSeq = seq;

        // All writes below run inside one transaction managed by DBIOTransactionManager, which
        // calls execute with the DBIO to use.
        tm.execute( new DBIOTransactionManager.DBIOTransaction() {
            public void execute(DBIO dbio) throws Exception {

                // A new id is taken for every class, but an entity row using it is written only
                // for item and change document types.
                long pTid = CreateTypeCmd.getNewUid(dbio);
                if (finalAdmObjToCheck.equals(itemClass == null ?
                          (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass)
                    || finalAdmObjToCheck.equals(changeDocumentClass == null ?
                                  (changeDocumentClass = loadClass("solsario.adm.dimensions.objects.ChangeDocument")) :
                                  changeDocumentClass)) {

                    // create entity for the type
                    dbio.resetMessage(MSG_NO_FOR_ENTITY);
                    // The five inputs are bound in the order the entity statement expects: id,
                    // name, object class, product and description.
                    dbio.bindInput(pTid);
                    dbio.bindInput(finalTypeName);
                    dbio.bindInput(finalObjclass);
                    dbio.bindInput(finalProductName);
                    dbio.bindInput(finalDesc);
                    // A write count of 0 means no entity row was created, and the throw below
                    // stops the transaction before the type row is written.
                    long n = dbio.write(65536);
                    if (n == 0) {
                        throw new DimBaseCmdException(
                                "Failed to create type " + finalProductName +
                                ":" +  finalTypeName);
                    }
                    // Each statement is closed before resetMessage selects the next one on the
                    // same DBIO.
                    dbio.close(131072);
                }

                // The type row inputs are bound in statement order, and the fourth input is always
                // the fixed value "N".
                dbio.resetMessage(MSG_NO_FOR_TYPE);
                dbio.bindInput(finalProductName);
                dbio.bindInput(finalTypeName);
                dbio.bindInput(finalTypeFlag);
                dbio.bindInput("N");

                dbio.bindInput(pTid);
                // Binding with an explicit String class lets a null lifecycle be passed as a typed
                // null.
                dbio.bindInput(finalLifecycle, java.lang.String.class);
                // An unset super type of -1 is bound as an empty string. Otherwise the number is
                // bound as text, for example 2 becomes "2".
                dbio.bindInput(finalChdocSuperType != -1 ?
                               String.valueOf(finalChdocSuperType) :
                               "", java.lang.String.class);
                dbio.bindInput(finalSeq);
                dbio.bindInput(finalLibrary, java.lang.String.class);
                dbio.bindInput(finalDesc);
                dbio.bindInput(finalOptions);
                dbio.bindInput(finalBuildable);
                dbio.bindInput(finalDisabled);
                dbio.write(65536);
                dbio.close(131072);

                // The default library is set only after the type row exists, and within the same
                // transaction.
                if (finalAdmObjToCheck.equals(itemClass == null ?
                          (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) :
                          itemClass)) {

                    // set the default library for the new item type
                    setDefaultLibrary(dbio, finalProductName, finalTypeName,
                                     finalHasDefNormItemLibrary);

                }

            }
        });

        AdmResult retResult = new AdmResult("Operation completed");
        // The result is filled with the base id of the new object using the Type class, which is
        // loaded on first use like the others.
        AdmCmd.populateBaseIdFromAdmResult(this, retResult,
                                           typeClass == null ?
                                           (typeClass = loadClass("solsario.adm.dimensions.objects.Type")) : typeClass);

        return retResult;

    }

    /**
     * setDefaultLibrary
     *
     * @param dbio DBIO
     * @param productName String
     * @param typeName String
     * @param hasDefNormItemLibrary boolean
     */
    private void setDefaultLibrary(DBIO dbio, String productName,
                                  String typeName,
                                  boolean hasDefNormItemLibrary) throws Exception {
        // Two strategies are used depending on the database type: for any type other than 2, a
        // single statement writes the library row. For type 2 the spec is first read from the
        // product and then written with the new type.
        if (dbio.getDBType() != 2) {

            // The choice between statements 1375 and 1376 follows the lookup made in execute
            // before the transaction started.
            if (hasDefNormItemLibrary) {

                // set default library directly
                dbio.resetMessage(1375);
                dbio.bindInput(productName);
                dbio.bindInput(typeName);

                dbio.write(65536);
                dbio.close(131072);

            } else {

                dbio.resetMessage(1376);
                dbio.bindInput(productName);
                dbio.bindInput(typeName);

                dbio.write(65536);
                dbio.close(131072);

            }

        } else {

            if (hasDefNormItemLibrary) {

                // get library spec
                dbio.resetMessage(1580);
                dbio.bindInput(productName);
                // Only the first row read is used; its three columns are copied as path,
                // permission and node.
                dbio.readStart();
                boolean result = dbio.read(512);
                if (result) {
                    String path = dbio.getString(1);
                    String perm = dbio.getString(2);
                    String node = dbio.getString(3);
                    // The read statement is closed before the write statement is prepared on the
                    // same DBIO.
                    dbio.close(131072);

                    // exactly same as product temlate - item library spec
                    dbio.resetMessage(1579);
                    dbio.bindInput(productName);
                    dbio.bindInput(typeName);
                    // The spec values are bound with an explicit String class so that null columns
                    // can be passed.
                    dbio.bindInput(path, java.lang.String.class);
                    dbio.bindInput(perm, java.lang.String.class);
                    dbio.bindInput(node, java.lang.String.class);

                    dbio.write(65536);

                }
                // When no row was read, nothing is written and this close releases the read
                // statement.
                dbio.close(131072);

            } else {

                // check product template for default library spec.
                dbio.resetMessage(1582);
                // This branch reads from statement 1582 and writes with 1581, following the same
                // read-then-write steps as the branch above.
                dbio.bindInput(productName);
                dbio.readStart();
                boolean result = dbio.read(512);
                if (result) {
                    String pathS = dbio.getString(1);
                    String permS = dbio.getString(2);
                    String nodeS = dbio.getString(3);
                    dbio.close(131072);

                    dbio.resetMessage(1581);
                    dbio.bindInput(productName);
                    dbio.bindInput(typeName);
                    dbio.bindInput(pathS, java.lang.String.class);
                    dbio.bindInput(permS, java.lang.String.class);
                    dbio.bindInput(nodeS, java.lang.String.class);

                    dbio.write(65536);

                }
                // As above, when no row was read the new type gets no library row.
                dbio.close(131072);

            }

        }
    }

    /**
     * check if an item type group exists, where the item type group may or may not
     * already have an item type with the same name.
     *
     * @param typeName String
     * @return boolean
     * @throws DBIOException
     * @throws DimBaseException
     * @throws AdmException
     */
    private boolean itemTypeGroupExists(String typeName) throws DBIOException,
        DimBaseException, AdmException {
        // The bind variable :I1 receives the type name, and rownum = 1 limits the query to at most
        // one row, since only existence matters.
        String queryStr = "select null from item_type_groups" +
                          " where item_type_group = :I1 and rownum = 1";
        ArrayList inputs = new ArrayList(1);
        inputs.add(typeName);
        // The check is delegated to the Auditable.DoesExist command, which takes a query string
        // and a list of inputs and returns a Boolean.
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryStr", queryStr);
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ( (Boolean) cmd.execute()).booleanValue();
    }

    /**
     * check if the name supplied does contain any of the chars supplied.
     *
     * @param typeName String
     * @param chars String
     * @return boolean
     */
    private boolean containsSpecialChars(String typeName, String chars) {
        // pos stays -1 until a character of the name is found in chars, and the loop condition
        // stops at the first match.
        int pos = -1;
        for (int i = 0; i < typeName.length() && pos == -1; i++) {
            pos = chars.indexOf(typeName.charAt(i));
        }
        // An empty name never enters the loop, so it returns false.
        return pos != -1;

    }

    /**
     * checks if the product has a default normal item library.
     *
     * @param productName String
     * @return boolean
     * @throws DBIOException
     * @throws DimBaseException
     * @throws AdmException
     */
    private boolean productHasDefaultNormalItemLibrary(String productName) throws
            DBIOException,
            DimBaseException, AdmException {
        // find first library with default storage indicator for normal items
        ArrayList inputs = new ArrayList(1);
        inputs.add(productName);
        // Unlike itemTypeGroupExists, this query is chosen by number (1374) rather than by SQL
        // text, with the product name as its only input.
        Cmd cmd = AdmCmd.getCmd("Auditable.DoesExist");
        cmd.setAttrValue("-CmdArguments.sqlQueryNo",
                         new Integer(1374));
        cmd.setAttrValue("-CmdArguments.sqlInputs", inputs);
        return ( (Boolean) cmd.execute()).booleanValue();
    }

    /**
     * These message numbers select the entity and type insert statements used by the transaction
     * in execute.
     */
    private static final int MSG_NO_FOR_ENTITY = 1032;
    private static final int MSG_NO_FOR_TYPE = 1033;


        /*
         * Class references
         */
        static private Class itemClass                 = null;
        /**
         * Each class field starts as null and is filled by the ternary expressions in this class
         * on first use, then reused by all instances.
         */
        static private Class changeDocumentClass       = null;
        static private Class baselineClass             = null;
        static private Class partClass                 = null;
        static private Class workSetClass              = null;
        static private Class typeClass                 = null;


        /**
         * Loads a class by its name.
         *
         * @param className fully qualified class name
         * @return Class
         * @throws NoClassDefFoundError if required class not found
         */
        static Class loadClass(String className) {
            try {
                // Classes are resolved by name through Class.forName instead of being referenced
                // directly.
                return Class.forName(className);
            } catch (ClassNotFoundException cnf) {
                // A missing class becomes a NoClassDefFoundError, which is an Error and so needs
                // no throws clause in the callers' inline ternaries.
                throw new NoClassDefFoundError(cnf.getMessage());
            }
        }



}
