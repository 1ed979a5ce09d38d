/*
 * Collects string length limits as int constants in an interface with no methods; most limits are
 * plain literals and only three are defined through another constant, so a change to one value
 * usually affects just that name, and the figures here must be kept in step with AdmDmLengths by
 * hand where they are meant to agree.
 */
package solsario.adm.dimensions.server.core;

/**
 * Constants that are used to limit the length of Strings.
 */
interface AdmObjectLengths {

    /**
     * Package-private, so only types in solsario.adm.dimensions.server.core can refer to these
     * constants, which are inlined at compile time. Many figures match AdmDmLengths, but they are
     * separate literals, so changing one interface does not change the other.
     */
    final static int OBJ_L_PRODUCT = 10;
    /**
     * The general id limit of 128 is four times the 32 given to OBJ_L_CHDOC_ID on the next line;
     * the two are independent literals.
     */
    final static int OBJ_L_ID = 128;
    final static int OBJ_L_CHDOC_ID = 32;
    final static int OBJ_L_VARIANT = 128;
    final static int OBJ_L_ITEM_TYPE = 10;
    final static int OBJ_L_TYPE_NAME = 25;
    final static int OBJ_L_REVISION = 128;
    final static int OBJ_L_DESCRIPTION = 240;
    final static int OBJ_L_CATEGORY = 25;
    final static int OBJ_L_CATEGORY_DESC = 80;
    final static int OBJ_L_FORMAT = 25;
    final static int OBJ_L_USER = 25;
    final static int OBJ_L_PASSWORD = 32;
    final static int OBJ_L_RELNAME = 25;
    final static int OBJ_L_TYPE_OF_REL = 10;
    final static int OBJ_L_STATUS = 25;
    final static int OBJ_L_DATE_TIME = 25;
    final static int OBJ_L_DATE = 20;
    final static int OBJ_L_LIFECYCLE = 25;
    final static int OBJ_L_LIFECYCLE_IMAGE_ID = 25;
    final static int OBJ_L_REPORT_FILE_ID = 25;
    /**
     * Defined through OBJ_L_REPORT_FILE_ID instead of as a literal, so it reads 25 and follows any
     * change to that constant, as OBJ_L_REPL_CONFIG_ID does below.
     */
    final static int OBJ_L_REPORT_DEF_ID = OBJ_L_REPORT_FILE_ID;
    final static int OBJ_L_USER_LIST_ID = 25;
    final static int OBJ_L_REPL_CONFIG_ID = OBJ_L_REPORT_FILE_ID;
    final static int OBJ_L_PART_NO = 10;
    final static int OBJ_L_LOCAL_NO = 15;
    final static int OBJ_L_PART_ID = 128;
    final static int OBJ_L_FILENAME = 240;
    final static int OBJ_L_DIRPATH = 256;
    final static int OBJ_L_PATHNAME = 1024;
    /**
     * OBJ_L_RELSUBDIR is 255 while OBJ_L_RELEASE_SUB_DIR further down is 50; they are separate
     * constants, so updating one leaves the other as it is.
     */
    final static int OBJ_L_RELSUBDIR = 255;
    final static int OBJ_L_OSPROTECT = 25;
    final static int OBJ_L_USER_FULLNAME = 50;
    final static int OBJ_L_GROUP_ID = 100;
    final static int OBJ_L_SITE = 25;
    final static int OBJ_L_DEPARTMENT = 10;
    final static int OBJ_L_PHONENO = 25;
    final static int OBJ_L_ATTR_VARNAME = 25;
    final static int OBJ_L_ATTR_PROMPT = 50;
    final static int OBJ_L_ATTR_HELPMESS = 80;
    /**
     * This cap of 2000 equals OBJ_L_COMMENT and OBJ_L_VALID_SET_VALUE_ORACLE, but each is its own
     * literal, not an alias.
     */
    final static int OBJ_L_ATTR_LENGTH = 2000;
    final static int OBJ_L_ATTR_DEFVALUE = 256;
    final static int OBJ_L_ATTR_BLOCK_ID = 25;
    final static int OBJ_L_ATTR_VAL_GROUP_NAME = 25;
    final static int OBJ_L_ROLENAME = 25;
    final static int OBJ_L_PHASE = 10;
    final static int OBJ_L_CUSTOMER = 25;
    final static int OBJ_L_COMMENT = 2000;
    final static int OBJ_L_SENDERID = 25;
    final static int OBJ_L_BRANCH = 25;
    final static int OBJ_L_LOCATION = 80;
    final static int OBJ_L_TEMPLATE = 25;
    final static int OBJ_L_INCTEMPLATE = 128;
    final static int OBJ_L_URL = 1024;
    final static int OBJ_L_TEMPLATE_NAME = 255;
    final static int OBJ_L_OPTIONS = 1000;
    final static int OBJ_L_NODE_NAME = 127;
    final static int OBJ_L_OPSYS = 5;
    final static int OBJ_L_OPSYS_DESC = 10;
    final static int OBJ_L_OPSYS_CASE = 10;
    final static int OBJ_L_EDITOR = 25;
    final static int OBJ_L_DBTABLESPACE = 31;
    final static int OBJ_L_DBDATABASE = 31;
    final static int OBJ_L_DBPASSWD = 31;
    final static int OBJ_L_DBINCRSIZE = 20;
    final static int OBJ_L_ARCHIVE_ID = 60;
    final static int OBJ_L_VOLUME_ID = 15;
    final static int OBJ_L_DEVICE = 128;
    final static int OBJ_L_TAPE_LABEL = 15;
    final static int OBJ_L_RELEASE_SUB_DIR = 50;
    final static int OBJ_L_VALID_SET_ID = 25;
    final static int OBJ_L_VALID_SET_VALUE_ORACLE = 2000;
    final static int OBJ_L_VALID_SET_VALUE_UDB = 1000;
    /**
     * Takes the 1000 of OBJ_L_VALID_SET_VALUE_UDB, half the 2000 set for the Oracle-suffixed limit
     * above.
     */
    final static int OBJ_L_VALID_SET_VALUE_MSSQL = OBJ_L_VALID_SET_VALUE_UDB;
    final static int OBJ_L_SITE_ID = 240;

}
