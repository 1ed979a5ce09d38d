/*
 * Collects the string length limits as int compile-time constants in a public interface with no
 * methods, so any class can read them by qualified name or inherit the names by implementing it; a
 * few limits are defined through another constant instead of a literal, which ties their values
 * together.
 */
package solsario.adm.dimensions.server.core;

/**
 * Constants that are used to limit the length of Strings.
 */
public interface AdmDmLengths {

  /**
   * Each field is implicitly public, static and final, and each value is a constant expression, so
   * the compiler copies it into every class that reads it; a changed limit reaches those classes
   * only when they are recompiled.
   */
  final static int DM_L_PRODUCT_ID = 10;
  final static int DM_L_ID = 128;
  final static int DM_L_VARIANT = 128;
  final static int DM_L_PCS = 128;
  final static int DM_L_ITEM_TYPE = 10;
  final static int DM_L_REVISION = 128;
  final static int DM_L_DESCRIPTION = 240;
  final static int DM_L_CATEGORY = 25;
  final static int DM_L_FORMAT = 25;
  final static int DM_L_USER = 25;
  final static int DM_L_PASSWORD = 32;
  final static int DM_L_RELNAME = 25;
  final static int DM_L_STATUS = 25;
  final static int DM_L_DATE_TIME = 25;
  final static int DM_L_PART_NO = 10;
  final static int DM_L_LOCAL_NO = 15;
  final static int DM_L_FILENAME = 240;
  final static int DM_L_DIRPATH = 256;
  final static int DM_L_PATHNAME = 1024;
  final static int DM_L_TYPE_NAME = 25;
  final static int DM_L_CD_ID = 32;
  final static int DM_L_CD_ATTR_VARIABLE = 25;
  final static int DM_L_CD_ATTR_PROMPT = 50;
  final static int DM_L_ROLE = 25;
  final static int DM_L_PHASE = 10;
  final static int DM_L_RELEASE = 128;
  final static int DM_L_RELEASE_SUB_DIR = 50;
  final static int DM_L_CUSTOMER = 25;
  final static int DM_L_REMARK = 2000;
  /**
   * Aliases DM_L_REMARK, so both are 2000 and raising the remark limit raises this one with it.
   */
  final static int DM_L_COMMENT = DM_L_REMARK;
  final static int DM_L_SENDER_ID = 25;
  final static int DM_L_BRANCH_ID = 25;
  final static int DM_L_ATTR_VARIABLE = 25;
  final static int DM_L_ATTR_PROMPT = 50;
  final static int DM_L_ATTR_HELP_MESS = 80;
  final static int DM_L_ATTR_VALUE_MAX_LEN = 2000;
  final static int DM_L_ATTR_DEFAULT_VAL = 256;
  final static int DM_L_ATTR_BLOCK_ID = 25;
  final static int DM_L_ATTR_VAL_GROUP_NAME = 25;
  final static int DM_L_USER_FULLNAME = 50;
  final static int DM_L_VALID_SET_ID = 25;
  final static int DM_L_VALID_SET_VALUE_ORACLE = 2000;
  final static int DM_L_VALID_SET_VALUE_UDB = 1000;
  /**
   * Shares the 1000 of DM_L_VALID_SET_VALUE_UDB, while the Oracle-suffixed limit above stays at
   * 2000.
   */
  final static int DM_L_VALID_SET_VALUE_MSSQL = DM_L_VALID_SET_VALUE_UDB;
  final static int DM_L_NODE_NAME = 127;
  final static int DM_L_SITE_ID = 240;
  final static int DM_L_URL = 1024;
  final static int DM_L_TEMPLATE_NAME = 255;
  final static int DM_L_BUILD_OPTIONS = 2000;
  final static int DM_L_OPTIONS = 1000;
  final static int DM_L_PART_ID = 128;
  final static int DM_L_REPORT_FILE_ID = 25;
  final static int DM_L_REPORT_DEF_ID = DM_L_REPORT_FILE_ID;
  final static int DM_L_TEMPLATE = 25;
  final static int DM_L_DBDATABASE = 31;
  final static int DM_L_USER_LIST_ID = 25;
  final static int DM_L_LIFECYCLE = 25;
  final static int DM_L_LIFECYCLE_IMAGE_ID = 25;
  /**
   * Like DM_L_REPORT_DEF_ID, follows DM_L_REPORT_FILE_ID, so all three read 25 and move together.
   */
  final static int DM_L_REPL_CONFIG_ID = DM_L_REPORT_FILE_ID;
  final static int DM_L_GROUP_ID = 100;

}
