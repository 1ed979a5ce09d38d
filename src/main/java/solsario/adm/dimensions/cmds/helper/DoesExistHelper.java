package solsario.adm.dimensions.cmds.helper;

import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;

/**
 * Existence checks of the commands: each one is a single query whose first row, if any, is the
 * answer. Numbered messages are used where one asks exactly this.
 */
public class DoesExistHelper {
  /** obj_class of the item relationship names in cpl_catalogue */
  private static final int RELNAME_CLASS = 4;

  public static boolean lifecycleExists(String lifecycleId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM lifecycle_desc WHERE lifecycle_id=:I1"), new Object[] {lifecycleId});
  }

  public static boolean productExists(String productId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM product_catalogue WHERE product_id=:I1"), new Object[] {productId});
  }

  /** @param typeFlag the flag of the type's class, TypeUtils.getTypeFlag */
  public static boolean typeExists(String productId, String typeName, String typeFlag) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM obj_types WHERE product_id=:I1 AND type_name=:I2 AND type_flag=:I3"),
      new Object[] {productId, typeName, typeFlag});
  }

  /** An item relationship name */
  public static boolean relationshipNametExists(String relName) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM cpl_catalogue WHERE obj_id=:I1 AND obj_class=:I2"),
      new Object[] {relName, new Integer(RELNAME_CLASS)});
  }

  /** The relationship of that name between the two item types */
  public static boolean itemRelTypeExists(long relNameUid, long parentTypeUid, long childTypeUid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM item_rel_types WHERE relname_uid=:I1 AND type_uid=:I2 AND sub_type_uid=:I3"),
      new Object[] {new Long(relNameUid), new Long(parentTypeUid), new Long(childTypeUid)});
  }

  /** An attribute of that name defined on the type */
  public static boolean localAttributeExists(String attrName, long typeUid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM user_obj_attributes ua, global_attributes ga WHERE ga.variable_name=:I1"
      + " AND ua.type_uid=:I2 AND ua.attr_no=ga.attr_no AND ua.type_flag=ga.type_flag"),
      new Object[] {attrName, new Long(typeUid)});
  }

  /** An attribute of that number defined on the type */
  public static boolean localAttributeExists(int attrNo, long typeUid) throws AdmException {
    return exists(new DBIO(1373), new Object[] {new Long(typeUid), new Integer(attrNo)});
  }

  public static boolean globalAttributeExists(String attrName, String typeFlag) throws AdmException {
    return exists(new DBIO(1045), new Object[] {typeFlag, attrName});
  }

  /** @param replClass 56 item, 58 baseline, 61 request replication */
  public static boolean masterReplConfigExists(String configId, int replClass) throws AdmException {
    return exists(new DBIO(1499), new Object[] {configId, new Integer(replClass)});
  }

  /** @param replClass 56 item, 58 baseline, 61 request replication */
  public static boolean replConfigExists(String configId, int replClass, String revision) throws AdmException {
    return exists(new DBIO(1492), new Object[] {configId, new Integer(replClass), revision});
  }

  public static boolean transitionExists(String lifecycleId, String fromState, String toState) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM life_cycles WHERE lifecycle_id=:I1 AND doc_status=:I2 AND next_doc_status=:I3"),
      new Object[] {lifecycleId, fromState, toState});
  }

  public static boolean stageExists(String stageId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM stage_catalogue WHERE obj_id=:I1"), new Object[] {stageId});
  }

  public static boolean branchExists(String branchId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM sysobj_catalogue WHERE obj_id=LOWER(:I1) AND obj_class=101"), new Object[] {branchId});
  }

  public static boolean changeDocumentExists(String changeDocumentId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM cm_catalogue WHERE ch_doc_id=:I1"), new Object[] {changeDocumentId});
  }

  public static boolean fileAreaExists(String areaId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM file_areas WHERE area_id=:I1"), new Object[] {areaId});
  }

  public static boolean netNodeExists(String nodeName) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM network_nodes WHERE node_name=:I1"), new Object[] {nodeName});
  }

  public static boolean fileAreaFilterExists(String filterId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM area_filters WHERE filter_id=:I1"), new Object[] {filterId});
  }

  /** The filter is assigned to a file area */
  public static boolean fileAreaFilterIsInUse(String filterId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM file_areas WHERE filter_id=:I1"), new Object[] {filterId});
  }

  public static boolean attributeBlockExists(String productId, String blockName) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM cpl_catalogue WHERE product_id=:I1 AND obj_id=:I2 AND obj_class=5"),
      new Object[] {productId, blockName});
  }

  public static boolean userReportDefExists(String reportId, String opSys) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM user_report_data WHERE report_name=:I1 AND op_sys=:I2"),
      new Object[] {reportId, opSys});
  }

  /** Another valid set than vsUid has that name in the product */
  public static boolean otherValidsetExists(long vsUid, String productId, String vsName) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM valid_set_defs WHERE product_id=:I1 AND vs_name=:I2 AND vs_uid<>:I3"),
      new Object[] {productId, vsName, new Long(vsUid)});
  }

  /** The request is in the request list */
  public static boolean userListContainChangeDocumentExists(long userListUid, long changeDocumentUid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM user_list_members WHERE list_uid=:I1 AND obj_uid=:I2"),
      new Object[] {new Long(userListUid), new Long(changeDocumentUid)});
  }

  public static boolean doesPersistentReportExist(long uid) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM users_queries WHERE obj_uid=:I1"), new Object[] {new Long(uid)});
  }

  /** A baseline was made from the template */
  public static boolean baselineTemplateIsInUse(String templateId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM bln_catalogue WHERE template_id=:I1"), new Object[] {templateId});
  }

  /** A release was made from the template */
  public static boolean releaseTemplateIsInUse(String templateId) throws AdmException {
    return exists(new DBIO("SELECT NULL FROM release_catalogue WHERE template_id=:I1"), new Object[] {templateId});
  }

  /**
   * Binds the inputs in order and reads
   * @return whether a row comes back
   */
  private static boolean exists(DBIO query, Object[] inputs) throws AdmException {
    for (int i = 0; i < inputs.length; i++) {
      query.bindInput(inputs[i]);
    }
    query.readStart();
    boolean ret = query.read();
    query.close();
    return ret;
  }
}
