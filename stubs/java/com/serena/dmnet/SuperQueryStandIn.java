/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (server/query/ClientSuperQuery, SuperQuery and RetrievedSQ, server/dbio/DBIOViaSQ,
 * cmds/withattrs/QueryAttrsCmd, cmds/relatable/QueryRelsCmd, cmds/auditable/HasRoleCmd,
 * objects/userattrs/_internal_pquery),
 * not from the maker's library.
 */
package com.serena.dmnet;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The server's side of SuperQuery for LCNetClnt. A request (<sq ver="2"> holding rq elements with
 * pm parameters, as ClientSuperQuery writes it) becomes SQL over the stand-in's schema through the
 * three tables below; saved requests are kept in users_queries (data). What the tables do not map is not
 * supported: a select of it is left out (no column, no attribute line), anything else fails the
 * request.
 */
class SuperQueryStandIn {

  // Object classes: class id (OC_*), tables (the class's own as o), join condition, uid column
  // (null: the objects have no uid), spec expression
  private static final String[][] CLASSES = {
    {"1", "part_catalogue o, part_spec_catalogue s", "o.obj_spec_uid = s.obj_spec_uid", "o.obj_uid",
     "s.product_id || ':' || s.obj_id || '.' || s.variant || ';' || o.revision"},
    {"2", "item_catalogue o, item_spec_catalogue s, obj_types t", "o.obj_spec_uid = s.obj_spec_uid AND t.type_uid = o.type_uid",
     "o.obj_uid", "s.product_id || ':' || s.obj_id || '.' || s.variant || '-' || t.type_name || ';' || o.revision"},
    {"4", "bln_catalogue o, bln_spec_catalogue s", "o.obj_spec_uid = s.obj_spec_uid", "o.obj_uid", "s.product_id || ':' || s.obj_id"},
    {"7", "lifecycle_desc o", null, null, "o.lifecycle_id"},
    {"8", "cm_catalogue o", null, "o.ch_uid", "o.ch_doc_id"},
    {"12", "product_catalogue o", null, "o.obj_uid", "o.product_id"},
    {"64", "ws_catalogue o, ws_spec_catalogue s", "o.obj_spec_uid = s.obj_spec_uid", "o.obj_uid", "s.product_id || ':' || s.obj_id"},
    {"256", "users_profile o", null, "o.user_uid", "o.user_name"},
    {"5011", "user_obj_attributes o", null, null, "o.type_uid || ':' || o.attr_no"},
    {"5039", "type_primings o", null, "o.priming_uid", "o.type_uid || ':' || o.related_type_uid"},
    {"5010", "global_attributes o", null, null, "o.variable_name || '-solsario.adm.dimensions.objects.' || DECODE(o.type_flag, 'I', 'Item', 'C', 'ChangeDocument', 'P', 'Part', 'B', 'Baseline', 'W', 'WorkSet', 'U', 'User')"},
    // the attribute update rules objects of types
    {"5040", "cpl_catalogue o", "o.obj_class IN (1, 50, 51, 53, 54)", "o.obj_uid", "o.product_id || ':' || o.obj_id"},
    {"5035", "stage_catalogue o", null, "o.stage_uid", "o.obj_id"},
    // role definitions: the project's SQL names them by role and keeps no uid; their uid is a number made of the name
    {"5034", "rm_roles o", null, "ORA_HASH(o.role, 999999999)", "o.role"},
    {"5043", "valid_set_defs o", null, "o.vs_uid", "o.product_id || ':' || o.vs_name"},
    // relationship names of items (cpl_catalogue class 4) and of requests (class 3, obj_id 'REL_' || name)
    {"5030", "cpl_catalogue o", "o.obj_class = 4", "o.obj_uid", "o.obj_id"},
    {"5008", "cpl_catalogue o", "o.obj_class = 3", "o.obj_uid", "o.product_id || ':' || SUBSTR(o.obj_id, 5)"},
    {"5019", "pcms_db_details o", null, "o.db_uid", "o.node_name || ':' || o.db_name || '@' || o.db_service"},
    // the network configuration PCMS_SYS, the one there is
    {"5050", "dual o", null, null, "'PCMS_SYS'"},
    // the base database: its row of pcms_db_details, named in small letters (H2 gives the name in capitals)
    {"5049", "pcms_db_details o", null, "o.db_uid", "LOWER(o.db_name)"},
    {"5004", "sysobj_catalogue o", "o.obj_class = 101", "o.obj_uid", "o.obj_id"},
    {"5041", "user_report_data o", null, null, "o.report_name || ';' || o.op_sys"},
    {"8192", "rtm_object o", null, "o.req_obj_uid", "o.rtm_proj_id"},
    {"32768", "rtm_object o", null, "o.req_obj_uid", "o.rtm_proj_id"},
    // file areas: the project's SQL keeps their ids and filters, and no uid; their uid is a number made of the id
    {"16384", "file_areas o", null, "ORA_HASH(o.area_id, 999999999)", "o.area_id"},
    // replication configurations of items (obj_class 56), baselines (58) and requests (61): the master
    // revision 0, subordinates 1, 2, ...; their settings in sysobj_attributes (seq 1)
    {"5013", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 56 AND o.revision = '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5014", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 58 AND o.revision = '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5015", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 61 AND o.revision = '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5016", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 56 AND o.revision <> '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5017", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 58 AND o.revision <> '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5018", "sysobj_catalogue o, sysobj_attributes a", "o.obj_class = 61 AND o.revision <> '0' AND a.obj_uid = o.obj_uid AND a.seq = 1",
     "o.obj_uid", "o.obj_id || ';' || o.revision"},
    {"5058", "profile_catalogue o", null, "o.obj_uid", "o.obj_id"},
    // persistent queries of the old form (message 1089): obj_class the query type plus the class number
    // (_internal_pquery.getClassUid) in obj_type_uid, the user in revision; those of users_queries
    // QueryAttrsPersistentQueryCmd reads itself
    {"5027", "sysobj_catalogue o", "o.obj_type_uid IN (1, 2, 4, 8, 16, 64)", "o.obj_uid",
     "(o.obj_class - o.obj_type_uid) || ':' || o.obj_id || '-solsario.adm.dimensions.objects.' || DECODE(o.obj_type_uid,"
     + " 1, 'Product', 2, 'Part', 4, 'Item', 8, 'ChangeDocument', 16, 'Baseline', 'WorkSet') || ';' || o.revision"},
    // templates of baselines (rules in baseline_templates_def), their class that of their rules
    {"5038", "(SELECT template_id, MAX(item_type) item_type FROM baseline_templates_def GROUP BY template_id) o", null,
     null, "o.template_id"},
    {"2147483648", "obj_types o", null, "o.type_uid",
     "o.product_id || ':' || o.type_name || '-solsario.adm.dimensions.objects.' || DECODE(o.type_flag,"
     + " 'I', 'Item', 'C', 'ChangeDocument', 'P', 'Part', 'B', 'Baseline', 'W', 'WorkSet', 'U', 'User')"},
  };

  // Attributes besides object_uid (-11) and object_spec (-218): class id, attribute number (SA_*),
  // name after "-AdmAttrNames.", column expression, column type (9 string, 7 long, 6 integer, 5 boolean, 10 class,
  // 4 object by uid, with the object's class after it)
  private static final String[][] ATTRS = {
    {"1", "-2", "id", "s.obj_id", "9"},
    {"1", "-1", "product_name", "s.product_id", "9"},
    {"1", "-4", "variant", "s.variant", "9"},
    {"1", "-5", "revision", "o.revision", "9"},
    {"1", "-3", "type_name", "(SELECT t.type_name FROM obj_types t WHERE t.type_uid = s.type_uid)", "9"},
    {"2", "-2", "id", "s.obj_id", "9"},
    {"2", "-1", "product_name", "s.product_id", "9"},
    {"2", "-4", "variant", "s.variant", "9"},
    {"2", "-3", "type_name", "t.type_name", "9"},
    {"2", "-5", "revision", "o.revision", "9"},
    {"2", "-200", "format", "o.format", "9"},
    {"2", "-6", "description", "o.description", "9"},
    {"2", "-402", "originator", "o.originator", "9"},
    {"2", "-407", "lifecycle_id", "t.lifecycle_id", "9"},
    {"4", "-2", "id", "s.obj_id", "9"},
    {"4", "-1", "product_name", "s.product_id", "9"},
    {"4", "-402", "originator", "o.originator", "9"},
    {"4", "-7", "user_name", "o.user_name", "9"},
    {"4", "-3", "type_name", "(SELECT t.type_name FROM obj_types t WHERE t.type_uid = s.type_uid)", "9"},
    {"4", "-407", "lifecycle_id", "(SELECT t.lifecycle_id FROM obj_types t WHERE t.type_uid = s.type_uid)", "9"},
    {"7", "-2", "id", "o.lifecycle_id", "9"},
    {"7", "-6", "description", "o.description", "9"},
    {"7", "-402", "originator", "o.originator", "9"},
    {"8", "-2", "id", "o.ch_doc_id", "9"},
    {"8", "-1", "product_name", "(SELECT t.product_id FROM obj_types t WHERE t.type_uid = o.type_uid)", "9"},
    {"8", "-3", "type_name", "(SELECT t.type_name FROM obj_types t WHERE t.type_uid = o.type_uid)", "9"},
    {"8", "-407", "lifecycle_id", "(SELECT t.lifecycle_id FROM obj_types t WHERE t.type_uid = o.type_uid)", "9"},
    {"12", "-2", "id", "o.product_id", "9"},
    {"12", "-1", "product_name", "o.product_id", "9"},
    {"12", "-6", "description", "o.description", "9"},
    {"64", "-2", "id", "s.obj_id", "9"},
    {"64", "-1", "product_name", "s.product_id", "9"},
    {"64", "-3", "type_name", "(SELECT t.type_name FROM obj_types t WHERE t.type_uid = s.type_uid)", "9"},
    {"64", "-407", "lifecycle_id", "(SELECT t.lifecycle_id FROM obj_types t WHERE t.type_uid = s.type_uid)", "9"},
    // no table of the project's SQL keeps users' work set directories: none is set
    {"64", "-5217", "wset_user_dir", "CAST(NULL AS VARCHAR2(254))", "9"},
    {"256", "-2", "id", "o.user_name", "9"},
    {"256", "-501", "user_full_name", "o.full_user_name", "9"},
    {"256", "-506", "email", "o.email_addr", "9"},
    {"256", "-503", "user_dept", "o.dept", "9"},
    {"256", "-500", "user_group_id", "o.group_id", "9"},
    {"256", "-504", "user_site", "o.site", "9"},
    {"256", "-502", "user_phone", "o.phone", "9"},
    {"5011", "-5050", "attrdef_type_uid", "o.type_uid", "7"},
    // the types of a priming: objects by uid (column type 4, the class of the objects last)
    {"5039", "-5187", "type_priming_type_uid", "o.type_uid", "7"},
    {"5039", "-5188", "type_priming_type_obj", "o.type_uid", "4", "solsario.adm.dimensions.objects.Type"},
    {"5039", "-5189", "type_priming_related_type_uid", "o.related_type_uid", "7"},
    {"5039", "-5190", "type_priming_related_type_obj", "o.related_type_uid", "4", "solsario.adm.dimensions.objects.Type"},
    {"5011", "-5036", "ATTRDEF_ATTRNO", "o.attr_no", "6"},
    {"5011", "-5047", "ATTRDEF_PROMPT", "o.prompt", "9"},
    // the name, class and width of an attribute are global, of all types of its class
    {"5011", "-2", "id", "(SELECT g.variable_name FROM global_attributes g WHERE g.attr_no = o.attr_no AND g.type_flag = o.type_flag)", "9"},
    {"5011", "-5018", "parent_class", "'solsario.adm.dimensions.objects.' || DECODE(o.type_flag, 'I', 'Item', 'C', 'ChangeDocument', 'P', 'Part', 'B', 'Baseline', 'W', 'WorkSet', 'U', 'User')", "10"},
    {"5011", "-1", "product_name", "(SELECT t.product_id FROM obj_types t WHERE t.type_uid = o.type_uid)", "9"},
    {"5011", "-5048", "ATTRDEF_TYPE_NAME", "(SELECT t.type_name FROM obj_types t WHERE t.type_uid = o.type_uid)", "9"},
    {"5011", "-5037", "ATTRDEF_ACTUALWIDTH", "(SELECT g.max_len FROM global_attributes g WHERE g.attr_no = o.attr_no AND g.type_flag = o.type_flag)", "6"},
    {"5011", "-5062", "attrdef_default_value", "o.default_value", "9"},
    {"5011", "-5039", "ATTRDEF_ATTRTYPE", "o.attr_type", "6"},
    // the data type (the class of global_attributes.attr_class), valid set and its column of a definition
    {"5011", "-5038", "ATTRDEF_DATATYPE", "(SELECT DECODE(g.attr_class, 'N', 'java.lang.Number', 'I', 'java.lang.Integer',"
     + " 'D', 'java.util.Date', 'java.lang.String') FROM global_attributes g WHERE g.attr_no = o.attr_no AND g.type_flag = o.type_flag)", "10"},
    {"5011", "-5051", "attrdef_validset_obj", "o.vs_uid", "4", "solsario.adm.dimensions.objects.Validset"},
    {"5011", "-5049", "ATTRDEF_LOVCOLUMN", "o.lov_column", "6"},
    {"5010", "-5036", "ATTRDEF_ATTRNO", "o.attr_no", "6"},
    {"5010", "-5037", "ATTRDEF_ACTUALWIDTH", "o.max_len", "6"},
    {"5035", "-2", "id", "o.obj_id", "9"},
    {"5035", "-6", "description", "o.description", "9"},
    {"5043", "-2", "id", "o.vs_name", "9"},
    {"5043", "-1", "product_name", "o.product_id", "9"},
    {"5043", "-6", "description", "o.description", "9"},
    {"5043", "-5210", "validset_num_cols", "o.no_cols", "6"},
    {"5043", "-5211", "validset_validation_err_msg", "o.validation_error_msg", "9"},
    {"5004", "-2", "id", "o.obj_id", "9"},
    {"5004", "-8", "status", "o.status", "9"},
    {"5004", "-6", "description", "o.description", "9"},
    {"5019", "-2", "id", "o.db_name", "9"},
    {"5019", "-215", "sender_id", "o.node_name || ':' || o.db_name || '@' || o.db_service", "9"},
    {"5019", "-5099", "netbasedb_contact", "o.contact", "9"},
    {"5019", "-5101", "netbasedb_root_dir", "o.root_dir", "9"},
    {"5019", "-5102", "cap_replicate", "o.cap_replicate", "5"},
    {"5019", "-6", "description", "o.description", "9"},
    {"5019", "-5103", "version", "o.version", "9"},
    {"5041", "-2", "id", "o.report_name", "9"},
    {"5041", "-5199", "urd_op_sys", "o.op_sys", "9"},
    {"5041", "-5200", "urd_scope", "o.scope", "9"},
    {"5041", "-6", "description", "o.report_desc", "9"},
    {"5041", "-5203", "urd_prompt2", "o.prompt_2", "9"},
    {"5041", "-5204", "urd_prompt3", "o.prompt_3", "9"},
    {"5041", "-5205", "urd_prompt4", "o.prompt_4", "9"},
    {"5041", "-5206", "urd_prompt5", "o.prompt_5", "9"},
    {"5041", "-5207", "urd_prompt6", "o.prompt_6", "9"},
    {"5041", "-5208", "urd_prompt7", "o.prompt_7", "9"},
    {"5041", "-5209", "urd_prompt8", "o.prompt_8", "9"},
    {"8192", "-5253", "class_uid", "o.rtm_class_id", "7"},
    {"8192", "-5255", "rtm_id", "o.rtm_object_id", "7"},
    {"8192", "-8", "status", "o.status", "9"},
    {"8192", "-402", "originator", "o.originator", "9"},
    {"8192", "-7", "user_name", "o.user_name", "9"},
    {"8192", "-401", "create_date", "o.create_date", "9"},
    {"8192", "-406", "update_date", "o.update_date", "9"},
    {"8192", "-5254", "class_spec", "o.class_spec", "9"},
    {"8192", "-6", "description", "o.description", "9"},
    {"16384", "-700", "template_id", "o.filter_id", "9"},
    // no table of the project's SQL keeps an area's node and directory (the server's commands set them): none is set
    {"16384", "-5218", "area_netnode_name", "CAST(NULL AS VARCHAR2(254))", "9"},
    {"16384", "-5219", "area_directory", "CAST(NULL AS VARCHAR2(1024))", "9"},
    {"5058", "-6", "description", "o.description", "9"},
    {"5027", "-402", "originator", "o.originator", "9"},
    {"5038", "-5018", "parent_class",
     "NVL2(o.item_type, 'solsario.adm.dimensions.objects.Item', 'solsario.adm.dimensions.objects.ChangeDocument')", "10"},
    {"2147483648", "-2", "id", "o.type_name", "9"},
    {"2147483648", "-1", "product_name", "o.product_id", "9"},
    {"2147483648", "-5174", "type_desc", "o.description", "9"},
    {"2147483648", "-407", "lifecycle_id", "o.lifecycle_id", "9"},
    {"2147483648", "-5018", "parent_class", "'solsario.adm.dimensions.objects.' || DECODE(o.type_flag, 'I', 'Item', 'C', 'ChangeDocument', 'P', 'Part', 'B', 'Baseline', 'W', 'WorkSet', 'U', 'User')", "10"},
    // a type has no status of its own (its objects have, in its lifecycle)
    {"2147483648", "-8", "status", "CAST(NULL AS VARCHAR2(25))", "9"},
    // the CM rules of a type: on or off, and the states of its phases
    {"2147483648", "-5164", "cm_rules_are_enabled", "o.cntrl", "5"},
    {"2147483648", "-5175", "type_extract_state", "o.extract_state", "9"},
    {"2147483648", "-5170", "type_action_state", "o.action_state", "9"},
    {"2147483648", "-5172", "type_close_state", "o.close_state", "9"},
    {"2147483648", "-5183", "type_relate_state", "o.relate_state", "9"},
    {"2147483648", "-5176", "type_freeze_state", "o.freeze_state", "9"},
    // the item library of an item type
    {"2147483648", "-5165", "itemtype_library", "o.library", "9"},
    {"2147483648", "-5168", "library_node", "o.node_name", "9"},
    {"2147483648", "-5119", "lib_protection", "o.lib_protection", "9"},
    {"2147483648", "-5167", "library_is_delta", "o.delta_lib", "5"},
    {"2147483648", "-5166", "library_is_default", "o.default_lib", "5"},
  };

  // Relations: parent class id, child class id ("*": any class with uids), addRel flags (0 or
  // REL_DEFAULT), the children's keys from the parents' (?), the parents' keys from the children's
  // (?), the condition on relation names (?), null where the relation has none; then, for a
  // relation of one relationship type only, its uid. {scope} stands for the uid of the query's
  // scope (setupFlags scopeUid). Relations that the project's SQL keeps in no table of their own
  // are rows of sysobj_rels (obj_uid the parent, related_uid the child) with their name in
  // sysobjrel_attributes.attr_1 and attr_2 'Y' for the default one.
  private static final String[][] RELS = {
    {"2147483648", "5011", "0", "SELECT type_uid || ':' || attr_no FROM user_obj_attributes WHERE type_uid IN (?)",
     "SELECT type_uid FROM user_obj_attributes WHERE type_uid || ':' || attr_no IN (?)", null},
    // the attribute update rules object of a type
    {"2147483648", "5040", "0", "SELECT related_uid FROM cpl_rels WHERE rel_class IN (1, 50, 51, 53, 54) AND obj_uid IN (?)",
     "SELECT obj_uid FROM cpl_rels WHERE rel_class IN (1, 50, 51, 53, 54) AND related_uid IN (?)", null},
    // the base databases of the network configuration: those of pcms_db_details
    {"5050", "5019", "0", "SELECT db_uid FROM pcms_db_details WHERE 'PCMS_SYS' IN (?)",
     "SELECT 'PCMS_SYS' FROM pcms_db_details WHERE db_uid IN (?)", null},
    // the parts below a part
    {"1", "1", "0", "SELECT related_uid FROM part_part_rels WHERE obj_uid IN (?)",
     "SELECT obj_uid FROM part_part_rels WHERE related_uid IN (?)", null},
    // the types and branches of the base database: all there are
    {"5049", "2147483648", "0", "SELECT t.type_uid FROM obj_types t, pcms_db_details d WHERE d.db_uid IN (?)",
     "SELECT d.db_uid FROM pcms_db_details d, obj_types t WHERE t.type_uid IN (?)", null},
    {"5049", "5004", "0", "SELECT b.obj_uid FROM sysobj_catalogue b, pcms_db_details d WHERE b.obj_class = 101 AND d.db_uid IN (?)",
     "SELECT d.db_uid FROM pcms_db_details d, sysobj_catalogue b WHERE b.obj_class = 101 AND b.obj_uid IN (?)", null},
    // the lifecycle of an item, baseline or request: that of its type
    {"7", "2", "0", "SELECT i.obj_uid FROM item_catalogue i, obj_types t WHERE t.type_uid = i.type_uid AND t.lifecycle_id IN (?)",
     "SELECT t.lifecycle_id FROM item_catalogue i, obj_types t WHERE t.type_uid = i.type_uid AND i.obj_uid IN (?)", null},
    {"7", "4", "0", "SELECT b.obj_uid FROM bln_catalogue b, bln_spec_catalogue s, obj_types t"
     + " WHERE s.obj_spec_uid = b.obj_spec_uid AND t.type_uid = s.type_uid AND t.lifecycle_id IN (?)",
     "SELECT t.lifecycle_id FROM bln_catalogue b, bln_spec_catalogue s, obj_types t"
     + " WHERE s.obj_spec_uid = b.obj_spec_uid AND t.type_uid = s.type_uid AND b.obj_uid IN (?)", null},
    {"7", "8", "0", "SELECT c.ch_uid FROM cm_catalogue c, obj_types t WHERE t.type_uid = c.type_uid AND t.lifecycle_id IN (?)",
     "SELECT t.lifecycle_id FROM cm_catalogue c, obj_types t WHERE t.type_uid = c.type_uid AND c.ch_uid IN (?)", null},
    // the role definitions of a lifecycle: the roles of its transitions
    {"7", "5034", "0", "SELECT ORA_HASH(l.role, 999999999) FROM life_cycles l WHERE l.lifecycle_id IN (?)",
     "SELECT l.lifecycle_id FROM life_cycles l WHERE ORA_HASH(l.role, 999999999) IN (?)", null},
    // the users a role is delegated to (relationship type 132) on the query's scope, an item or baseline (class 11)
    // or request (class 4): the rows that HasRoleCmd reads, sysobj_rels from the object to the user with the role
    // in attr_1
    {"5034", "256", "0", "SELECT r.related_uid FROM sysobj_rels r, sysobjrel_attributes a WHERE a.rel_uid = r.rel_uid"
     + " AND r.rel_class IN (4, 11) AND r.obj_uid = {scope} AND ORA_HASH(a.attr_1, 999999999) IN (?)",
     "SELECT ORA_HASH(a.attr_1, 999999999) FROM sysobj_rels r, sysobjrel_attributes a WHERE a.rel_uid = r.rel_uid"
     + " AND r.rel_class IN (4, 11) AND r.obj_uid = {scope} AND r.related_uid IN (?)", null, "132"},
    {"*", "*", "0", "SELECT r.related_uid FROM sysobj_rels r WHERE r.obj_uid IN (?)",
     "SELECT r.obj_uid FROM sysobj_rels r WHERE r.related_uid IN (?)",
     "r.rel_uid IN (SELECT a.rel_uid FROM sysobjrel_attributes a WHERE a.attr_1 IN (?))"},
    {"*", "*", "4",
     "SELECT r.related_uid FROM sysobj_rels r, sysobjrel_attributes a WHERE a.rel_uid = r.rel_uid AND a.attr_2 = 'Y'"
     + " AND r.obj_uid IN (?)",
     "SELECT r.obj_uid FROM sysobj_rels r, sysobjrel_attributes a WHERE a.rel_uid = r.rel_uid AND a.attr_2 = 'Y'"
     + " AND r.related_uid IN (?)",
     "a.attr_1 IN (?)"},
  };

  // Scopes that restrict a class: scope class id ":" class id, the condition ({scope}: the scope's uid).
  // The items of a work set are those it exports (item_exports). The default scope uid 1 names no
  // object and restricts nothing; so do scopes of other classes, of which the schema keeps no members.
  private static final String[][] SCOPES = {
    {"64:2", "o.obj_uid IN (SELECT e.obj_uid FROM item_exports e WHERE e.workset_uid = {scope})"},
  };

  // addRel flags of SuperQuery
  private static final int REL_RECURSIVE = 2;
  private static final int REL_DEFAULT = 4;
  private static final int REL_CHILD = 8;

  // Request ids and parameter ids in the order of RetrievedSQ's record and parameter codes
  private static final String[] REQUESTS = {"addSelect", "addSelectLiteral", "addRel", "addWhere", "addOrder",
    "setupFlags", "addRelSQL", "getItemSql", "getDefOrder"};
  private static final String[] PARAMS = {"attrStr", "attrNo", "objType", "flags", "len", "spec", "type", "valStr",
    "valNum", "op", "literal", "scope", "scopeUid", "userUid", "optType", "addDef", "uid", "relSql", "getSql",
    "userBranch", "wsetBranch", "class", "bLatest", "attrType", "encode", "mulStr"};

  /**
   * rpcSuperQuery: getSql 1, the SQL and one line per column ("<attribute name> <java class>
   * <column type> <decode>"), null when not supported; getSql 3, "T" or "F" for whether it is
   * supported; null for the other answers.
   */
  static String[] answer(LCNetClnt conn, String sqml) throws IOException {
    Element sq = parse(sqml);
    String getSql = param(setup(sq), "getSql");
    try {
      String[] ret = translate(conn, sq, new Vector());
      if ("3".equals(getSql)) return new String[] {"T"};
      return "1".equals(getSql) ? ret : null;
    } catch (UnsupportedOperationException e) {
      return "3".equals(getSql) ? new String[] {"F"} : null;
    }
  }

  /**
   * rpcDBReadStartSqEx: runs the SQL of the request; the answer of getSql 1 goes into the holder
   * (an empty one when the request is not supported, which then fails)
   */
  static LCNetClnt.Qid readStart(LCNetClnt conn, String sqml, int flags, List arrayholder, LCNetClnt.SQLState state)
      throws IOException {
    List in = new Vector();
    String[] ret;
    try {
      ret = translate(conn, parse(sqml), in);
    } catch (UnsupportedOperationException e) {
      arrayholder.add(new String[0]);
      state.set(e);
      return null;
    }
    arrayholder.add(ret);
    return conn.rpcDBreadStart(ret[0], flags, in, state);
  }

  /**
   * rpcSaveSuperQuery: the request (under a new uid for uid 0) in users_queries, committed
   * @return 0 when saved, -1 on failure
   */
  static int save(LCNetClnt conn, int uid, long objType, boolean isPublic, String title, String sqml) throws IOException {
    LCNetClnt.SQLState state = new LCNetClnt.SQLState();
    List in = new Vector();
    in.add(conn.newInput(6, title));
    in.add(conn.newInput(6, Long.toString(objType)));
    in.add(conn.newInput(6, isPublic ? "Y" : "N"));
    in.add(conn.newInput(6, sqml));
    in.add(conn.newInput(6, conn.user));
    in.add(conn.newInput(6, Integer.toString(uid)));
    int n = 0;
    if (uid != 0)
      n = conn.rpcDBwrite("UPDATE users_queries SET obj_id = :I1, obj_class = :I2, public_query = :I3, data = :I4"
          + " WHERE obj_uid = :I6", 0, in, state);
    if (n == 0)
      n = conn.rpcDBwrite("INSERT INTO users_queries (obj_uid, obj_id, obj_class, public_query, data, user_uid)"
          + " VALUES (" + (uid == 0 ? "obj_uid_seq.NEXTVAL" : ":I6") + ", :I1, :I2, :I3, :I4,"
          + " (SELECT user_uid FROM users_profile WHERE user_name = :I5))", 0, in, state);
    if (n != 1 || conn.rpcDBcommit(state) != 1) {
      conn.rpcDBrollback(state);
      return -1;
    }
    return 0;
  }

  /**
   * rpcLoadSuperQuery: the saved request as RetrievedSQ reads it, a negated record code per
   * request, then a parameter code per parameter with its value; nothing when none is saved
   */
  static void load(LCNetClnt conn, int uid, List tokens, List values) throws IOException {
    LCNetClnt.SQLState state = new LCNetClnt.SQLState();
    List in = new Vector();
    in.add(conn.newInput(6, Integer.toString(uid)));
    LCNetClnt.Qid qid = conn.rpcDBreadStart("SELECT data FROM users_queries WHERE obj_uid = :I1", 0, in, state);
    if (qid == null) throw new IOException(state.getSQLMessage());
    String sqml = conn.rpcDBread(qid, 0, state) == 1 ? conn.rpcDBreadClob(qid, 0, 1, 0, Integer.MAX_VALUE, state) : null;
    conn.rpcDBclose(qid, 0, state);
    if (sqml == null) return;
    NodeList rqs = parse(sqml).getElementsByTagName("rq");
    for (int i = 0; i < rqs.getLength(); i++) {
      Element rq = (Element)rqs.item(i);
      tokens.add(Integer.valueOf(-(indexOf(REQUESTS, rq.getAttribute("id")) + 1)));
      NodeList pms = rq.getElementsByTagName("pm");
      for (int j = 0; j < pms.getLength(); j++) {
        tokens.add(Integer.valueOf(indexOf(PARAMS, ((Element)pms.item(j)).getAttribute("id"))));
        values.add(pms.item(j).getTextContent());
      }
    }
  }

  /**
   * @param in gets the inputs of the SQL's :I<n> placeholders
   * @return the SQL, then one line per column
   * @throws UnsupportedOperationException for what the tables do not map
   */
  private static String[] translate(LCNetClnt conn, Element sq, List in) {
    Element setup = setup(sq);
    String oc = param(setup, "objType");
    String[] cls = row(CLASSES, oc);
    if (cls == null) throw new UnsupportedOperationException("Object class " + oc + " is not supported");
    StringBuffer select = new StringBuffer();
    List ret = new Vector();
    List where = new Vector();
    if (cls[2] != null) where.add(cls[2]);
    String[] scope = row(SCOPES, param(setup, "scope") + ":" + oc);
    if (scope != null && !"1".equals(param(setup, "scopeUid")))
      where.add(scope[1].replace("{scope}", binds(conn, params(setup, "scopeUid"), in, false)));
    StringBuffer order = new StringBuffer();
    NodeList rqs = sq.getElementsByTagName("rq");
    for (int i = 0; i < rqs.getLength(); i++) {
      Element rq = (Element)rqs.item(i);
      String id = rq.getAttribute("id");
      if (id.equals("addSelect")) {
        String[] attr = attr(cls, param(rq, "attrNo"));
        if (attr == null) continue;
        select.append(select.length() > 0 ? ", " : "").append(attr[3]);
        ret.add(line(attr));
      } else if (id.equals("addWhere")) {
        List values = params(rq, "valStr");
        values.addAll(params(rq, "mulStr"));
        values.addAll(params(rq, "valNum"));
        where.add(compare(conn, servedAttr(cls, rq)[3], values, toInt(param(rq, "op")), in));
      } else if (id.equals("addRel")) {
        where.add(relation(conn, cls, rq, in));
      } else if (id.equals("addOrder")) {
        order.append(order.length() > 0 ? ", " : "").append(servedAttr(cls, rq)[3]);
        if (toInt(param(rq, "flags")) == 2) order.append(" DESC");
      } else if (!id.equals("setupFlags")) {
        throw new UnsupportedOperationException("Request " + id + " is not supported");
      }
    }
    if (select.length() == 0) throw new UnsupportedOperationException("No attribute selected is supported");
    if ("1".equals(param(setup, "addDef"))) order.append(order.length() > 0 ? ", " : "").append(cls[4]);
    StringBuffer sql = new StringBuffer("SELECT ").append(select).append(" FROM ").append(cls[1]);
    for (int i = 0; i < where.size(); i++) sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i));
    if (order.length() > 0) sql.append(" ORDER BY ").append(order);
    ret.add(0, sql.toString());
    return (String[])ret.toArray(new String[ret.size()]);
  }

  /**
   * The comparison of a where request; op holds the flags of a filter criterion: 0x10 less, 0x20
   * greater, else equal; 0x40 not, 4 ignore case. No value compares with NULL, several with each.
   */
  private static String compare(LCNetClnt conn, String expr, List values, int op, List in) {
    boolean upper = (op & 4) != 0;
    String cmp = (op & 0x10) != 0 ? " < " : (op & 0x20) != 0 ? " > " : " = ";
    String ret;
    if (values.size() == 0) {
      ret = expr + " IS NULL";
    } else if (values.size() == 1) {
      ret = (upper ? "UPPER(" + expr + ")" : expr) + cmp + binds(conn, values, in, upper);
    } else if (cmp.equals(" = ")) {
      ret = (upper ? "UPPER(" + expr + ")" : expr) + " IN (" + binds(conn, values, in, upper) + ")";
    } else {
      throw new UnsupportedOperationException("Comparison " + op + " with several values is not supported");
    }
    return (op & 0x40) != 0 ? "NOT (" + ret + ")" : ret;
  }

  /**
   * The condition of a relation request: the objects related to the one given (by uid, spec or
   * uids), as its children, or as its parents with REL_CHILD
   */
  private static String relation(LCNetClnt conn, String[] cls, Element rq, List in) {
    String[] related = row(CLASSES, param(rq, "objType"));
    int flags = toInt(param(rq, "flags"));
    boolean parents = (flags & REL_CHILD) != 0;
    String relType = param(rq, "valStr");
    String[] rel = null;
    if (related != null && (flags & REL_RECURSIVE) == 0) {
      String[] parent = parents ? cls : related;
      String[] child = parents ? related : cls;
      for (int i = 0; rel == null && i < RELS.length; i++) {
        if (RELS[i][2].equals(Integer.toString(flags & REL_DEFAULT))
            && (relType == null ? RELS[i].length < 7 : RELS[i].length > 6 && RELS[i][6].equals(relType))
            && (RELS[i][0].equals(parent[0]) && RELS[i][1].equals(child[0])
                || RELS[i][0].equals("*") && parent[3] != null && child[3] != null))
          rel = RELS[i];
      }
    }
    if (rel == null)
      throw new UnsupportedOperationException("Relation of class " + cls[0] + " to " + param(rq, "objType") + " is not supported");
    String key;
    if (param(rq, "uid") != null) {
      key = binds(conn, params(rq, "uid"), in, false);
    } else if (param(rq, "spec") == null) {
      key = binds(conn, params(rq, "valNum"), in, false);
    } else if (related[3] == null) {
      key = binds(conn, params(rq, "spec"), in, false);
    } else {
      key = "SELECT " + related[3] + " FROM " + related[1] + " WHERE " + (related[2] == null ? "" : related[2] + " AND ")
          + related[4] + " = " + binds(conn, params(rq, "spec"), in, false);
    }
    String ret = (parents ? rel[4] : rel[3]).replace("?", key);
    if (ret.indexOf("{scope}") >= 0)
      ret = ret.replace("{scope}", binds(conn, params(setup((Element)rq.getParentNode()), "scopeUid"), in, false));
    List names = params(rq, "mulStr");
    if (names.size() > 0) {
      if (rel[5] == null) throw new UnsupportedOperationException("Relation names are not supported here");
      ret += " AND " + rel[5].replace("?", binds(conn, names, in, false));
    }
    return (cls[3] != null ? cls[3] : cls[4]) + " IN (" + ret + ")";
  }

  /** @return the placeholders of the values, added to the inputs */
  private static String binds(LCNetClnt conn, List values, List in, boolean upper) {
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < values.size(); i++) {
      in.add(conn.newInput(6, (String)values.get(i)));
      ret.append(i > 0 ? ", " : "").append(upper ? "UPPER(:I" + in.size() + ")" : ":I" + in.size());
    }
    return ret.toString();
  }

  /**
   * The line of a column: the object's own uid (2) and spec (1) name no class ("-"), so the client
   * takes them as the object's id; the values name their class; decode 2 number, 3 string
   */
  private static String line(String[] attr) {
    String type = attr[4];
    String javaClass = type.equals("9") ? "java.lang.String" : type.equals("7") ? "java.lang.Long" : attr.length > 5 ? attr[5] : "-";
    return "-AdmAttrNames." + attr[2] + " " + javaClass + " " + type + " " + (type.equals("2") || type.equals("4") || type.equals("7") ? "2" : "3");
  }

  /**
   * The attributes of the six replication configurations (classes 5013-5018), as messages 1461 and
   * 1462 store them: the revision and description, the site's uid and id, the project and the flags
   * ('Y' or 'N')
   */
  private static final String[][] REPL_ATTRS = {
    {"-5", "revision", "o.revision", "9"},
    {"-6", "description", "o.description", "9"},
    {"-5088", "REPL_BASEDB_UID", "CAST(a.attr_1 AS NUMBER(10))", "7"},
    {"-5095", "REPL_SITE_ID", "a.attr_6", "9"},
    {"-5090", "REPL_WORKSET_ID", "a.attr_2", "9"},
    {"-5091", "REPL_IS_ENABLED", "a.attr_3", "5"},
    {"-5092", "REPL_IS_TRANSFERRED", "a.attr_4", "5"},
    {"-5093", "REPL_IS_REPLICATES_BACK", "a.attr_5", "5"},
    {"-5096", "REPL_IS_REFERENCE_SITE", "a.attr_12", "5"},
    {"-5094", "REPL_IS_OFFLINE", "a.attr_13", "5"},
  };

  /** @return the attribute row of the class, also for object_uid and object_spec; null if not mapped */
  private static String[] attr(String[] cls, String attrNo) {
    if ("-11".equals(attrNo) && cls[3] != null) return new String[] {cls[0], attrNo, "object_uid", cls[3], "2"};
    if ("-218".equals(attrNo)) return new String[] {cls[0], attrNo, "object_spec", cls[4], "1"};
    if (Long.parseLong(cls[0]) >= 5013 && Long.parseLong(cls[0]) <= 5018) {
      for (int i = 0; i < REPL_ATTRS.length; i++) {
        if (REPL_ATTRS[i][0].equals(attrNo)) return new String[] {cls[0], attrNo, REPL_ATTRS[i][1], REPL_ATTRS[i][2], REPL_ATTRS[i][3]};
      }
    }
    for (int i = 0; i < ATTRS.length; i++) {
      if (ATTRS[i][0].equals(cls[0]) && ATTRS[i][1].equals(attrNo)) return ATTRS[i];
    }
    return null;
  }

  /** @return the attribute row of the request's attribute */
  private static String[] servedAttr(String[] cls, Element rq) {
    String[] ret = attr(cls, param(rq, "attrNo"));
    if (ret == null) throw new UnsupportedOperationException("Attribute " + param(rq, "attrNo") + " of class " + cls[0] + " is not supported");
    return ret;
  }

  private static String[] row(String[][] table, String key) {
    for (int i = 0; i < table.length; i++) {
      if (table[i][0].equals(key)) return table[i];
    }
    return null;
  }

  // The position of the id, else the length (the code of an unknown one)
  private static int indexOf(String[] ids, String id) {
    int i = 0;
    while (i < ids.length && !ids[i].equals(id)) i++;
    return i;
  }

  private static Element parse(String sqml) throws IOException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(sqml))).getDocumentElement();
    } catch (Exception e) {
      throw new IOException("Bad SuperQuery request: " + e.getMessage(), e);
    }
  }

  // The last setupFlags request
  private static Element setup(Element sq) {
    Element ret = null;
    NodeList rqs = sq.getElementsByTagName("rq");
    for (int i = 0; i < rqs.getLength(); i++) {
      if (((Element)rqs.item(i)).getAttribute("id").equals("setupFlags")) ret = (Element)rqs.item(i);
    }
    if (ret == null) throw new UnsupportedOperationException("No setupFlags request");
    return ret;
  }

  private static String param(Element rq, String id) {
    List ret = params(rq, id);
    return ret.size() > 0 ? (String)ret.get(0) : null;
  }

  private static List params(Element rq, String id) {
    List ret = new Vector();
    NodeList pms = rq.getElementsByTagName("pm");
    for (int i = 0; i < pms.getLength(); i++) {
      if (((Element)pms.item(i)).getAttribute("id").equals(id)) ret.add(pms.item(i).getTextContent());
    }
    return ret;
  }

  private static int toInt(String value) {
    return value == null ? 0 : Integer.parseInt(value);
  }
}
