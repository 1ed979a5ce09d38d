/*
 * Declares numeric ids as constants of a package-private interface: long ids for object classes
 * and negative int ids for attributes, for use by the server query code in this package. Interface
 * fields are implicitly public, static and final, and each is set by a constant expression.
 * Classes that read them therefore copy the value in at compile time, so changing a number means
 * recompiling every user. Constants are grouped by declaration, not sorted by value, so a new id
 * has to be checked against the whole file, not just its neighbours.
 */
package solsario.adm.dimensions.server.query;

/**
 * Object class ids and attribute ids shared by the server query code.
 */
interface AdmSchemaServerMappings {

    /*
     * Object class ids.
     */
    long OC_PART = 1;

    /**
     * OC_PART, OC_ITEM and OC_BASELINE take 1, 2 and 4, each a single bit, but not every id that
     * follows is a single bit.
     */
    long OC_ITEM = 2;

    /**
     * The L suffix matters. Without it, 0x80000000 is an int literal equal to Integer.MIN_VALUE
     * (-2147483648), which widens to a negative long. With it the value is +2147483648, with bit
     * 31 set and above the int range, which is why class ids are long while attribute ids fit in
     * int.
     */
    long OC_TYPE = 0x80000000L;

    long OC_BASELINE = 4;

    /**
     * 6 is 4 + 2, so it shares bits with OC_BASELINE and OC_ITEM. A bitwise AND against either of
     * those would also match this id, while an equality test keeps them apart.
     */
    long OC_USERLIST = 6;

    /**
     * 7 is 4 + 2 + 1 and overlaps all three of the first single-bit ids.
     */
    long OC_LIFECYCLE = 7;

    long OC_CHANGEDOCUMENT = 8;

    /**
     * 12 is 8 + 4, sharing bits with OC_CHANGEDOCUMENT and OC_BASELINE. From OC_RELEASE onward the
     * values are single bits again (16, 32, 64, 128, 256, 1024, 4096), skipping 512 and 2048.
     */
    long OC_PRODUCT = 12;

    long OC_RELEASE = 16;

    long OC_CUSTOMER = 32;

    long OC_WORKSET = 64;

    long OC_DIMDIRECTORY = 128;

    long OC_USER = 256;

    long OC_WORKPACKAGE = 1024;

    long OC_SECCHANGEDOCUMENT = 4096;

    /**
     * From 5000 the class ids are consecutive numbers rather than bits, since 5000 already has
     * several bits set, so only equality tells them apart. Besides the 5053 gap noted below, the
     * run leaves 5029, 5036 and 5044 unassigned.
     */
    long OC_ARCHIVE = 5000;
    long OC_ATTACHMENT = 5001;
    long OC_ATTRIBUTEBLOCK = 5002;
    long OC_BASELINECODE = 5003;
    long OC_BRANCH = 5004;
    long OC_BROWSETEMPLATE = 5005;
    long OC_BUILDPROJECT = 5006;
    long OC_BUILDTARGET = 5007;
    long OC_CHDOCRELATIONSHIPNAME = 5008;
    long OC_FORMAT = 5009;
    long OC_GLOBALATTRIBUTEDEFINITION = 5010;
    long OC_LOCALATTRIBUTEDEFINITION = 5011;
    long OC_LCBTDPLASSIGNMENT = 5012;
    /**
     * The six replication ids run from 5013 to 5018: the three master ids come first, then the
     * three subordinate ids in the same item, baseline, change document order. Each subordinate id
     * is therefore its master id plus 3, e.g. 5013 and 5016.
     */
    long OC_REPLITEMMASTERCONFIG = 5013;
    long OC_REPLBLNMASTERCONFIG = 5014;
    long OC_REPLCHDOCMASTERCONFIG = 5015;
    long OC_REPLITEMSUBORDINATECONFIG = 5016;
    long OC_REPLBLNSUBORDINATECONFIG = 5017;
    long OC_REPLCHDOCSUBORDINATECONFIG = 5018;
    /**
     * The eight network ids, 5019 to 5026, are consecutive.
     */
    long OC_NETBASEDATABASE = 5019;
    long OC_NETCODESET = 5020;
    long OC_NETCONTACT = 5021;
    long OC_NETFILESYS = 5022;
    long OC_NETNODE = 5023;
    long OC_NETOPSYS = 5024;
    long OC_NETOBJECT = 5025;
    long OC_NETPROTOCOL = 5026;
    long OC_PERSISTENTQUERY = 5027;
    long OC_PRESERVATIONPOLICY = 5028;
    /**
     * 5029, between OC_PRESERVATIONPOLICY and this id, is unassigned.
     */
    long OC_RELATIONSHIPNAME = 5030;
    long OC_RELEASETEMPLATE = 5031;
    long OC_REMOTEJOB = 5032;
    long OC_REMOTEJOBLOG = 5033;
    long OC_ROLEDEFINITION = 5034;
    long OC_STAGE = 5035;
    /**
     * 5036, between OC_STAGE and OC_PROJECTSTAGE, is unassigned.
     */
    long OC_PROJECTSTAGE = 5037;
    long OC_TEMPLATE = 5038;
    long OC_TYPEPRIMING = 5039;
    long OC_UPDATERULESOBJECT = 5040;
    long OC_USERREPORTDEFINITION = 5041;
    long OC_USERREPORTFILE = 5042;
    long OC_VALIDSET = 5043;
    /**
     * 5044, between OC_VALIDSET and OC_GROUP, is unassigned.
     */
    long OC_GROUP = 5045;
    long OC_PRIVILEGE = 5046;
    long OC_PRIVILEGERULE = 5047;
    long OC_PRIVILEGERULESCOPEASSIGNMENT = 5048;
    long OC_BASEDATABASE = 5049;
    long OC_NETCONFIG = 5050;
    long OC_RULE = 5051;
    long OC_PRIVILEGERULESCOPE = 5052;
    // 5053 gap
    long OC_FILEAREAFILTER = 5054;
    long OC_FILEAREAFILTERRULE = 5055;
    long OC_MAILNOTIFICATIONRULE = 5056;
    long OC_MAILSUBSCRIPTION = 5057;
    long OC_PROFILEDEFINITION = 5058;
    long OC_PROFILEVIEW = 5059;
    /**
     * 5060 is the last id of the consecutive block; 5061 upward is free up to 8192.
     */
    long OC_PROFILEOPERATION = 5060;


    /**
     * These three continue the doubling after OC_SECCHANGEDOCUMENT (4096 = 2^12) as 2^13, 2^14 and
     * 2^15. 8192 lies above the 5000 to 5060 block, so no value is shared with it.
     */
    long OC_REQUIREMENT = 8192;
    long OC_FILEAREA = 16384;
    long OC_REQUIREMENTCOLLECTION = 32768;

    /**
     *  Attribute Access Constants
     */
    int     SA_ID                        =      -2;
    int     SA_PART_PART_NO              =    -100;
    int     SA_PART_IS_CONFIG_PART       =    -102;
    int     SA_ITEMFILE_FILENAME         =    -201;
    int     SA_ITEM_FILE_VERSION         =    -202;
    int     SA_SPEC_UID                  =    -203;
    int     SA_ITEM_IS_COMPRESSED        =    -211;
    int     SA_FULL_PATH_NAME            =    -212;
    int     SA_CHECKOUT_FULL_PATH        =    -213;
    int     SA_BLINE_TEMPLATE_ID         =    -300;
    int     SA_BLINE_MODE_STR            =    -301;
    int     SA_CHDOC_DOC_SEQ             =    -400;
    int     SA_CHDOC_SUPER_TYPE          =    -404;
    int     SA_USER_GROUP_ID             =    -500;
    int     SA_USER_FULL_NAME            =    -501;
    int     SA_USER_PHONE                =    -502;
    int     SA_USER_DEPT                 =    -503;
    int     SA_USER_SITE                 =    -504;
    int     SA_USER_BASE_DB              =    -505;
    int     SA_EMAIL                     =    -506;
    int     SA_TEMPLATE_ID               =    -700;
    int     SA_CUSTOMER_LOCATION         =    -800;
    int     SA_CUSTOMER_PROJECT          =    -801;
    int     SA_CUSTOMER_CONTACT          =    -802;
    /**
     * -5213 belongs numerically with SA_WSET_IS_BRANCH (-5212) far below, not with the three-digit
     * ids around it.
     */
    int     SA_WSET_IS_EDITABLE          =   -5213;
    int     SA_LOCKED                    =    -903;


    /**
     * -1 sits next to SA_ID (-2) numerically, though it is declared in another block. -12, between
     * SA_ADM_UID and SA_COMMENT, is unassigned.
     */
    int     SA_PRODUCT_NAME              =     -1;
    int     SA_TYPE_NAME                 =     -3;
    int     SA_VARIANT                   =     -4;
    int     SA_REVISION                  =     -5;
    int     SA_DESCRIPTION               =     -6;
    int     SA_USER_NAME                 =     -7;
    int     SA_STATUS                    =     -8;
    int     SA_ACTION_DATE               =     -9;
    int     SA_ITEM_IS_EXTRACTED         =    -10;
    int     SA_ADM_UID                   =    -11;
    int     SA_COMMENT                   =    -13;
    int     SA_PARENT_DIR_UID            =    -55;
    /**
     * -216 falls between SA_SENDER_ID (-215) and SA_ITEM_IS_OFFLINE (-217), which are declared in
     * the next block.
     */
    int     SA_ITEM_ARCHIVE_STATE        =    -216;


    int     SA_PART_LOCAL_NO             =   -101;
    /**
     * -5102 lies between SA_NETBASEDB_ROOT_DIR (-5101) and SA_VERSION (-5103), both declared much
     * later.
     */
    int     SA_CAP_REPLICATE             =   -5102;
    int     SA_FORMAT                    =   -200;
    int     SA_ITEM_LIB_FILE_NAME        =   -205;
    int     SA_ITEM_LIB_LENGTH           =   -207;
    int     SA_CHECK_SUM                 =   -208;
    int     SA_DIMFILE_LENGTH            =   -209;
    int     SA_ITEM_REVISED_DATE         =   -214;
    int     SA_SENDER_ID                 =   -215;
    int     SA_ITEM_IS_OFFLINE           =   -217;
    int     SA_ADM_SPEC                  =   -218;
    int     SA_STAGE_ID                  =   -221;
    int     SA_BLINE_TOP_PART_SPEC       =   -302;
    int     SA_BLINE_CREATION_MECHANISM  =   -303;
    int     SA_CREATE_DATE               =   -401;
    int     SA_ORIGINATOR                =   -402;
    int     SA_ACTION_NUM                =   -403;
    int     SA_CM_PHASE                  =   -405;
    int     SA_UPDATE_DATE               =   -406;
    int     SA_LIFECYCLE_ID              =   -407;
    int     SA_DELEGATED_OWNERSITE       =   -409;
    int     SA_OWNERSITE                 =   -411;
    int     SA_RELEASE_BLN_ID            =   -701;
    /**
     * -5217 sits next to SA_AREA_NETNODE_NAME (-5218), not next to the -900 workset ids below it.
     */
    int     SA_WSET_USER_DIR             =   -5217;
    int     SA_WSET_IS_TRUNK             =   -901;
    int     SA_WSET_IS_ENFORCED_REV      =   -902;

    /**
     * This block starts at -5001. -5005, -5006, -5009, -5010, -5013, -5016, -5021, -5025 and -5028
     * are not assigned anywhere here.
     */
    int     SA_ARCHIVE_BASELINE_ID        =   -5001;
    int     SA_ARCHIVE_TAPE_LABEL         =   -5002;
    int     SA_ARCHIVE_TYPE               =   -5003;
    int     SA_ARCHIVE_VOLUME_ID          =   -5004;
    int     SA_BLINE_IS_EDITABLE          =   -5007;
    int     SA_BLINE_MODE                 =   -5008;
    int     SA_BLINE_TOP_PART_ID          =   -5011;
    int     SA_BLINE_TOP_PART_PCS         =   -5012;
    int     SA_BLINE_TOP_PART_VAR         =   -5014;
    int     SA_BLINECODE_FLAG             =   -5015;
    int     SA_BRANCH_SENDER_UID          =   -5017;
    int     SA_PARENT_CLASS               =   -5018;
    int     SA_BUILDTARGET_OS_PLATFORM    =   -5019;
    int     SA_BUILDTARGET_ITEM_SPEC      =   -5020;
    int     SA_CHDOC_ACTION_VER           =   -5022;
    int     SA_CHDOC_CUR_ACTION_VER       =   -5023;
    int     SA_CHDOC_DETAILED_VER         =   -5024;
    int     SA_CHDOC_HAS_ATTACHMENTS      =   -5026;
    int     SA_CHDOC_IS_HELD              =   -5027;
    /**
     * These three ids, -5125 to -5127, continue numerically from SA_PRSTQRY_IS_PUBLIC (-5124), not
     * from the change document ids above.
     */
    int     SA_CLIENT_DATA_TYPE           =   -5125;
    int     SA_DEFAULT_RULE               =   -5126;
    int     SA_DEFAULT_RULE_ID            =   -5127;
    /**
     * -5029 takes up the run again after SA_CHDOC_IS_HELD (-5027), and -5028 stays unused.
     */
    int     SA_LC_SEQ                     =   -5029;
    int     SA_RELNAME_CLASS              =   -5030;
    int     SA_RELNAME_CLASS_STR          =   -5031;
    int     SA_PARENT_UID                 =   -5032;
    int     SA_MIME_TYPE                  =   -5033;
    int     SA_ITEM_MIME_TYPES            =   -5034;
    int     SA_FORMAT_TYPE                =   -5035;
    /**
     * -5136 follows SA_JOB_CLASS (-5135), which is declared near the end of the file.
     */
    int     SA_REMOTE_JOB_SPEC            =   -5136;
    int     SA_NODE_NAME                  =   -5137;
    int     SA_TEMPLATE                   =   -5138;
    int     SA_REMOTE_USER                =   -5139;
    int     SA_RESULT_CODE                =   -5140;
    int     SA_SUBMIT_DATA                =   -5141;
    int     SA_LOG_FILENAME               =   -5142;
    int     SA_LOG_TYPE                   =   -5143;
    int     SA_LOG                        =   -5144;
    int     SA_ROLEDEF_DESC               =   -5145;
    int     SA_STAGE_ALIAS                =   -5146;
    int     SA_STAGE_SEQ                  =   -5147;
    int     SA_PROJECT_NAME               =   -5157;
    int     SA_PROJSTAGE_PROJECT_OBJ      =   -5158;
    int     SA_PROJSTAGE_STAGE_OBJ        =   -5159;
    /**
     * -5160 to -5162 are unassigned, so this id is not adjacent to SA_PROJSTAGE_STAGE_OBJ.
     */
    int     SA_PROJSTAGE_PRESERVATION_POLICY_OBJ  =  -5163;
    int     SA_CM_RULES_IS_ENABLED        =   -5164;
    int     SA_ITEMTYPE_LIBRARY           =   -5165;
    int     SA_LIBRARY_IS_DEFAULT         =   -5166;
    int     SA_LIBRARY_IS_DELTA           =   -5167;
    int     SA_LIBRARY_NODE               =   -5168;
    /**
     * -5169 and -5177 are unassigned within the type ids.
     */
    int     SA_TYPE_ACTION_STATE          =   -5170;
    int     SA_TYPE_IS_BUILDABLE          =   -5171;
    int     SA_TYPE_CLOSE_STATE           =   -5172;
    int     SA_TYPE_CHDOC_REQUIRED        =   -5173;
    int     SA_TYPE_DESC                  =   -5174;
    int     SA_TYPE_EXTRACT_STATE         =   -5175;
    int     SA_TYPE_FREEZE_STATE          =   -5176;
    int     SA_TYPE_PERM_RELATE_CHDOCS    =   -5178;
    int     SA_TYPE_PERM_RELATE_ITEMSA    =   -5179;
    int     SA_TYPE_PERM_RELATE_ITEMSR    =   -5180;
    int     SA_TYPE_PERM_RELATE_PARTS     =   -5181;
    int     SA_TYPE_PERM_UPDATE_ATTRS     =   -5182;
    int     SA_TYPE_RELATE_STATE          =   -5183;
    int     SA_TYPE_SEQ                   =   -5184;
    int     SA_TYPE_TEMPLATE1             =   -5185;
    int     SA_TYPE_TEMPLATE2             =   -5186;
    /**
     * Each _OBJ id here is one below its matching _UID id: -5187 and -5188, then -5189 and -5190.
     */
    int     SA_TYPE_PRIMING_TYPE_UID      =   -5187;
    int     SA_TYPE_PRIMING_TYPE_OBJ      =   -5188;
    int     SA_TYPE_PRIMING_RELATED_TYPE_UID = -5189;
    int     SA_TYPE_PRIMING_RELATED_TYPE_OBJ = -5190;
    /**
     * -5191 to -5194, -5196 and -5198 are unassigned around the user ids.
     */
    int     SA_USER_PCMS_DB               =   -5195;
    int     SA_USER_PRIVILEGE             =   -5197;
    int     SA_URD_OP_SYS                 =   -5199;
    int     SA_URD_SCOPE                  =   -5200;
    int     SA_URD_USER_FILTER            =   -5201;
    int     SA_URD_FLAG                   =   -5202;
    int     SA_URD_PROMPT2                =   -5203;
    int     SA_URD_PROMPT3                =   -5204;
    int     SA_URD_PROMPT4                =   -5205;
    int     SA_URD_PROMPT5                =   -5206;
    int     SA_URD_PROMPT6                =   -5207;
    int     SA_URD_PROMPT7                =   -5208;
    int     SA_URD_PROMPT8                =   -5209;
    int     SA_VALIDSET_NUM_COLS          =   -5210;
    int     SA_VALIDSET_VALIDATION_ERR_MSG =  -5211;
    int     SA_WSET_IS_BRANCH             =   -5212;

    // BaseDatabase convenience
    int     SA_NETBASEDB_CONTACT          =   -5099;
    int     SA_NETBASEDB_INSTANCE         =   -5100;
    int     SA_NETBASEDB_ROOT_DIR         =   -5101;

  /**
   * The attribute definition ids run unbroken from -5036 to -5063, directly after SA_FORMAT_TYPE
   * (-5035). The LCBT ids continue to -5071, so the three blocks form one range with no free slot.
   */
  int SA_ATTRDEF_ATTRNO      = -5036;
  int SA_ATTRDEF_ACTUALWIDTH = -5037;
  int SA_ATTRDEF_DATATYPE    = -5038;
  int SA_ATTRDEF_ATTRTYPE    = -5039;
  int SA_ATTRDEF_MVATYPE     = -5040;
  int SA_ATTRDEF_DISPLAYLENGTH = -5041;
  int SA_ATTRDEF_DISPLAYWIDTH  = -5042;
  int SA_ATTRDEF_DISPLAYHEIGHT = -5043;
  int SA_ATTRDEF_DISPLAYORDER  = -5044;
  int SA_ATTRDEF_IS_DISPLAY    = -5045;
  int SA_ATTRDEF_IS_CATDISP     = -5046;
  int SA_ATTRDEF_PROMPT         = -5047;
  int SA_ATTRDEF_TYPE_NAME      = -5048;
  int SA_ATTRDEF_LOVCOLUMN       = -5049;
  int SA_ATTRDEF_TYPE_UID         = -5050;
  int SA_ATTRDEF_VALIDSET_UID       = -5051;
  int SA_ATTRDEF_VALIDATION_GROUP_NAME = -5052;
  int SA_ATTRDEF_BLOCK                  = -5053;
  int SA_ATTRDEF_MCBCOLUMN         = -5054;
  int SA_ATTRDEF_HELP_MESSAGE                = -5055;
  int SA_ATTRDEF_IS_UPDATABLE     = -5056;
  int SA_ATTRDEF_IS_ALLREVS         = -5057;
  int SA_ATTRDEF_IS_PREVREV          = -5058;
  int SA_ATTRDEF_KEEP_UPDATE_HISTORY = -5059;
  int SA_ATTRDEF_IS_SENSITIVE        = -5060;
  int SA_ATTRDEF_IS_MANDATORY        = -5061;
  int SA_ATTRDEF_DEFAULT_VALUE       = -5062;
  int SA_ATTRDEF_IS_AUTOPOPULATED = -5063;

  /**
   * Each _OBJ id is one below its matching _UID or _ID id, e.g. SA_LCBT_PART_UID -5064 and
   * SA_LCBT_PART_OBJ -5065, down to -5070 and -5071.
   */
  int SA_LCBT_PART_UID = -5064;
  int SA_LCBT_PART_OBJ = -5065;
  int SA_LCBT_RELATED_TYPE_UID = -5066;
  int SA_LCBT_RELATED_TYPE_OBJ = -5067;
  int SA_LCBT_RELATED_BT_UID = -5068;
  int SA_LCBT_RELATED_BT_OBJ = -5069;
  int SA_LCBT_RELATED_LC_ID = -5070;
  int SA_LCBT_RELATED_LC_OBJ = -5071;

  /**
   * Within -5072 to -5087, the values -5075, -5078 to -5080, -5083 and -5085 are unassigned.
   */
  int SA_DIMFILE_CHECK_SUM    = -5072;
  int SA_ITEM_BUILD_UID = -5073;
  int SA_ITEM_IPD_ID = -5074;
  int SA_ITEM_IS_DERIVED = -5076;
  int SA_ITEM_IS_EDITABLE = -5077;
  int SA_ITEM_LOC = -5081;
  int SA_ITEM_REVISION_COMMENT = -5082;
  int SA_ITEMFILE_DIRECTORY = -5084;
  int SA_LATEST = -5086;
  int SA_PARENT_DIR_NAME    = -5087;
  int SA_REPL_BASEDB_UID = -5088;
  int SA_REPL_BASEDB_UID_STR = -5089;
  int SA_REPL_WORKSET_ID  = -5090;
  int SA_REPL_IS_ENABLED = -5091;
  int SA_REPL_IS_TRANSFERRED = -5092;
  int SA_REPL_IS_REPLICATES_BACK = -5093;
  int SA_REPL_IS_OFFLINE = -5094;
  int SA_REPL_SITE_ID = -5095;
  int SA_REPL_IS_REFERENCE_SITE = -5096;
  int SA_LIFECYCLE_HAS_IMAGE = -5097;
  int SA_LIFECYCLE_IMAGE_UID = -5098;
  /**
   * -5103 sits between SA_CAP_REPLICATE (-5102) near the top of the file and SA_NETBASEDB_SITE_NO
   * (-5104) below.
   */
  int SA_VERSION            = -5103;
  int SA_NETBASEDB_SITE_NO = -5104;
  int SA_NETCONTACT_ADDRESS = -5105;
  int SA_NETCONTACT_FULL_NAME = -5106;
  int SA_NETCONTACT_ID = -5107;
  int SA_NETCONTACT_TITLE = -5108;
  int SA_NETCONTACT_TYPE = -5109;
  /**
   * -5110 to -5112 and -5117 are unassigned among the network ids.
   */
  int SA_NETNODE_CONTACT = -5113;
  int SA_NETNODE_LOGICAL = -5114;
  int SA_NETNODE_OPSYS = -5115;
  int SA_NETNODE_PHYSICAL_NAME = -5116;
  int SA_CASE = -5118;
  int SA_LIB_PROTECTION = -5119;
  int SA_NETOBJ_PROCESS         = -5120;
  int SA_NETOBJ_PROTOCOL_DESC   = -5121;
  int SA_NETOBJ_PROTOCOL_SPEC   = -5122;
  int SA_PART_IS_EDITABLE = -5123;
  int SA_PRSTQRY_IS_PUBLIC = -5124;

  /**
   * -5128 to -5134 are unassigned; -5135 is followed numerically by SA_REMOTE_JOB_SPEC (-5136) in
   * an earlier block.
   */
  int   SA_JOB_CLASS = -5135;
  /**
   * -5267 sits between SA_FILE_PATTERN (-5266) and SA_STAGE_UID (-5268), declared further down.
   */
  int   SA_STAGE_OBJ      = -5267;
  /**
   * -5292 and -5293 fill the slot between SA_PROFILE_OPS_SEQ (-5291) and SA_FORMAT_COMPRESSION
   * (-5294).
   */
  int   SA_PROJECT_UID    = -5292;
  int   SA_POLICY_UID     = -5293;

  /**
   * -5214 to -5216 and -5222 are unassigned here, and -5228 and -5229 are skipped after
   * SA_WSET_IS_PARALLEL_EXTRACT.
   */
  int SA_AREA_NETNODE_NAME = -5218;
  int SA_AREA_DIRECTORY = -5219;
  int SA_AREA_USERNAME = -5220;
  int SA_AREA_PASSWORD = -5221;
  int SA_AREA_OWNER = -5223;
  int SA_AREA_KEEP_FILES_AFTER_PROMOTION = -5224;
  int SA_PRIVILEGE_OBJ_TYPE = -5225;
  int SA_PRIVILEGE_OBJ_TYPE_STR = -5226;
  int SA_WSET_IS_PARALLEL_EXTRACT = -5227;
  int SA_PRIVILEGE_ID = -5230;
  int SA_PRIVILEGE_UID = -5231;
  int SA_PRIVILEGE_RULE_UID = -5232;
  int SA_PRIVILEGE_RULE_RELATED_TYPE = -5233;
  int SA_PRIVILEGE_RULE_PRODUCT_ID = -5234;
  int SA_PRIVILEGE_RULE_PRODUCT = -5235;
  int SA_PRIVILEGERULE_SCOPE_UID = -5236;
  int SA_PRIVILEGERULE_SCOPE_ASSIGNMENT_UID = -5237;
  int SA_PRIVILEGERULE_SCOPE_PROD_UID = -5238;
  int SA_PRIVILEGERULE_SCOPE_PROD_NAME = -5239;
  int SA_PRIVILEGERULE_SCOPE_RELATED_UID = -5240;
  int SA_PRIVILEGERULE_SCOPE_RELATED_NAME = -5241;
  int SA_PRIVILEGERULE_SCOPE_RELATED_TYPE = -5242;
  int SA_PRIVILEGERULE_SCOPE_RELATED_TYPE_NAME = -5243;
  int SA_PRIVILEGE_RULE_ID = -5244;
  int SA_PRIVILEGE_DISPLAY_CLASS = -5245;
  int SA_PRIVILEGE_DISPLAY_CLASS_STR = -5246;
  int SA_PRIVILEGE_RULE_DISPLAY_CLASS = -5247;
  int SA_PRIVILEGE_RULE_DISPLAY_ORDER = -5248;
  int SA_PRIVILEGE_DISPLAY_ORDER = -5249;
  int SA_PRIVILEGE_SHORT_DESC = -5250;
  int SA_PRIVILEGE_RULE_SHORT_DESC = -5251;
  int SA_IS_GSL = -5252;
  int SA_CLASS_UID = -5253;
  int SA_CLASS_SPEC = -5254;
  int SA_RTM_ID = -5255;
  int SA_IDE_TAG = -5256;
  int SA_IDE_PROJECT_NAME = -5257;
  int SA_IDE_DM_UID = -5258;
  int SA_IDE_INITIAL = -5259;
  /**
   * -5260 to -5262 are unassigned between the IDE ids and this one.
   */
  int SA_RULE_TYPE = -5263;
  int SA_AREA_FILTER_RULE_SEQ = -5264;
  int SA_AREA_FILTER_UID = -5265;
  int SA_FILE_PATTERN = -5266;
  int SA_STAGE_UID = -5268;
  int SA_NOTIF_PRIVATE = -5269;
  int SA_NOTIF_CONTEXT = -5270;
  int SA_NOTIF_TYPE = -5271;
  int SA_NOTIF_SUBJECT = -5272;
  int SA_NOTIF_BODY = -5273;
  int SA_NOTIF_DISPLAY_TEXT = -5274;
  int SA_TYPE_FLAG = -5275;
  int SA_TYPE_UID = -5276;
  int SA_NOTIF_PRESTATUS = -5277;
  int SA_NOTIF_POSTSTATUS = -5278;
  int SA_SUBSCRIBER_NOTIF_UID = -5279;
  int SA_SUBSCRIBER_UID = -5280;
  /**
   * -5281 and -5282 are unassigned between the subscriber ids.
   */
  int SA_SUBSCRIBER_TYPE = -5283;
  int SA_SUBSCRIBER_ASSIGNMENT_TYPE = -5284;
  int SA_PROFILE_VIEWS_CATEGORY = -5285;
  int SA_PROFILE_VIEWS_SUBCAT = -5286;
  int SA_PROFILE_VIEWS_VIEW = -5287;
  int SA_PROFILE_OPS_CATEGORY = -5288;
  int SA_PROFILE_OPS_OPERATION = -5289;
  int SA_PROFILE_VIEWS_SEQ = -5290;
  int SA_PROFILE_OPS_SEQ = -5291;
  int SA_FORMAT_COMPRESSION = -5294;
  int SA_TYPE_DISABLED = -5295;
  int SA_WSET_IS_MANUAL_DEPLOYMENT = -5296;
  int SA_DIGEST = -5297;
  int SA_VISIBLE = -5298;
  int SA_WSET_IS_COPY_ON_DEPLOY = -5299;
  /**
   * -5300 has the largest magnitude of any attribute id shown, and -5301 is unused here.
   */
  int SA_CURRENT_STATUS = -5300;


}
