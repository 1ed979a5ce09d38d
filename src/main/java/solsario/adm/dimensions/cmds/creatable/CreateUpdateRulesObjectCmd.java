/*
 * Creates the attribute update rules object of a type. execute reads the type's product, name and
 * class, then maps the class's type flag to the class of the rules object. It takes a new uid
 * before opening a transaction. Inside the transaction it writes a cpl_catalogue row for the rules
 * object and a cpl_rels row that links the type to it, both with that uid and class.
 */
package solsario.adm.dimensions.cmds.creatable;

import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * Creates the attribute update rules object of a type (-AdmAttrNames.type): a cpl_catalogue row
 * "CM_AUR_<type>" in the type's product, related to the type in cpl_rels. Its rules are the
 * cpl_attributes rows that UpdateAttrsAurCmd writes.
 */
public class CreateUpdateRulesObjectCmd extends DBIOCmd {
  static Class typeClass;
  static Class updateRulesObjectClass;

  /** The class of the rules object (obj_class and rel_class) for each type flag, as QueryAttrsAurCmd reads it */
  private static final String TYPE_FLAGS = "CIPBU";
  private static final int[] RULES_CLASSES = {1, 50, 51, 53, 54};

  public CreateUpdateRulesObjectCmd() throws AttrException {
    setAlias("Creatable.Create");
    setAttrDef(new CmdArgDef("-AdmAttrNames.type", true, typeClass == null ? typeClass = classForName("solsario.adm.dimensions.objects.Type") : typeClass));
  }

  /**
   * @return an AdmResult whose user data is the uid of the rules object
   */
  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    AdmObject typeObj = (AdmObject)getAttrValue("-AdmAttrNames.type");
    // The values come back in the order of the names asked for, which the get calls below rely on.
    List values = getAttributeValues(typeObj, Arrays.asList(new Object[] {"-AdmAttrNames.product_name",
                                                                          "-AdmAttrNames.id",
                                                                          "-AdmAttrNames.parent_class"}));
    final String productName = (String)values.get(0);
    // Example: type DOC gives the rules id CM_AUR_DOC.
    final String rulesId = "CM_AUR_" + values.get(1);
    int i = TYPE_FLAGS.indexOf(TypeUtils.getTypeFlag((Class)values.get(2)));
    // A flag absent from TYPE_FLAGS gives index -1 and is refused before any write.
    if (i < 0) {
      throw new DimInvalidAttributeException("Error: types of " + values.get(2) + " have no attribute update rules.");
    }
    final int rulesClass = RULES_CLASSES[i];
    // The cast to AdmUidObject gives the type's uid, which becomes obj_uid of the relationship
    // row.
    final long typeUid = ((AdmUidObject)typeObj).getUid();
    // Unlike in CreateFormatCmd, the uid is taken before and outside the transaction.
    final long uid = getNewUid();

    new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      public void execute(DBIO dbCtx) throws Exception {
        dbCtx.resetSQL("INSERT INTO cpl_catalogue (obj_uid, product_id, obj_id, obj_class) VALUES (:I1, :I2, :I3, :I4)");
        dbCtx.bindInput(uid);
        dbCtx.bindInput(productName);
        dbCtx.bindInput(rulesId);
        dbCtx.bindInput(rulesClass);
        dbCtx.write(65536);
        dbCtx.resetSQL("INSERT INTO cpl_rels (obj_uid, related_uid, rel_class) VALUES (:I1, :I2, :I3)");
        // The type is the parent (obj_uid) and the new rules object is the related row; rel_class
        // repeats the rules class.
        dbCtx.bindInput(typeUid);
        dbCtx.bindInput(uid);
        dbCtx.bindInput(rulesClass);
        dbCtx.write(65536);
      }
    });

    // updateRulesObjectClass is cached lazily, like typeClass.
    return new AdmResult("Operation completed", newAdmBaseId(uid, updateRulesObjectClass == null ? updateRulesObjectClass = classForName("solsario.adm.dimensions.objects.UpdateRulesObject") : updateRulesObjectClass));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
