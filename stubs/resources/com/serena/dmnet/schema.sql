-- Stand-in for the server's database, written from the project's SQL in src/, not from
-- the maker's schema. LCNetClnt runs this script once on each fresh in-memory database
-- (H2, Oracle mode). It holds the tables and columns that the project's SQL and the messages
-- of wcm_sql use, and the rows of a freshly installed server database that the code relies on.
-- Text that the code reads with getString is VARCHAR2; numbers it reads with getInt/getLong are
-- NUMBER. The *_attributes tables hold user-defined attribute n in column attr_n (n up to 100,
-- DBLimits).

-- client_data has a column named value, an H2 keyword: LCNetClnt's URL sets NON_KEYWORDS=VALUE.

-- Catalogue of system objects; obj_class 100 is the schema version row
-- (description = schema version, revision = schema revision, obj_id = server version).
-- Other classes: 56/58/61 replication configurations, 99 published preferences, 101 branches,
-- 256 users, persistent queries (query type + object class).
CREATE TABLE sysobj_catalogue (
  obj_uid       NUMBER(10) NOT NULL PRIMARY KEY,
  obj_class     NUMBER(10) NOT NULL,
  obj_id        VARCHAR2(254),
  obj_type_uid  NUMBER(10),
  product_id    VARCHAR2(25),
  originator    VARCHAR2(25),
  user_name     VARCHAR2(25),
  status        VARCHAR2(25),
  revision      VARCHAR2(25),
  description   VARCHAR2(2000),
  create_date   DATE,
  update_date   DATE
);

INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id, revision, description, create_date, update_date)
  VALUES (1, 100, '10.1.0', '1', '10.1', SYSDATE, SYSDATE);

-- New object uids (AdmDAO.getNewUid)
CREATE SEQUENCE obj_uid_seq START WITH 1000;

-- The *_attributes tables of items, parts, baselines, work sets and requests are made like
-- sysobj_attributes.
CREATE TABLE sysobj_attributes (
  obj_uid  NUMBER(10) NOT NULL,
  seq      NUMBER(10),
  attr_1 VARCHAR2(2000), attr_2 VARCHAR2(2000), attr_3 VARCHAR2(2000), attr_4 VARCHAR2(2000), attr_5 VARCHAR2(2000), attr_6 VARCHAR2(2000), attr_7 VARCHAR2(2000), attr_8 VARCHAR2(2000),
  attr_9 VARCHAR2(2000), attr_10 VARCHAR2(2000), attr_11 VARCHAR2(2000), attr_12 VARCHAR2(2000), attr_13 VARCHAR2(2000), attr_14 VARCHAR2(2000), attr_15 VARCHAR2(2000), attr_16 VARCHAR2(2000),
  attr_17 VARCHAR2(2000), attr_18 VARCHAR2(2000), attr_19 VARCHAR2(2000), attr_20 VARCHAR2(2000), attr_21 VARCHAR2(2000), attr_22 VARCHAR2(2000), attr_23 VARCHAR2(2000), attr_24 VARCHAR2(2000),
  attr_25 VARCHAR2(2000), attr_26 VARCHAR2(2000), attr_27 VARCHAR2(2000), attr_28 VARCHAR2(2000), attr_29 VARCHAR2(2000), attr_30 VARCHAR2(2000), attr_31 VARCHAR2(2000), attr_32 VARCHAR2(2000),
  attr_33 VARCHAR2(2000), attr_34 VARCHAR2(2000), attr_35 VARCHAR2(2000), attr_36 VARCHAR2(2000), attr_37 VARCHAR2(2000), attr_38 VARCHAR2(2000), attr_39 VARCHAR2(2000), attr_40 VARCHAR2(2000),
  attr_41 VARCHAR2(2000), attr_42 VARCHAR2(2000), attr_43 VARCHAR2(2000), attr_44 VARCHAR2(2000), attr_45 VARCHAR2(2000), attr_46 VARCHAR2(2000), attr_47 VARCHAR2(2000), attr_48 VARCHAR2(2000),
  attr_49 VARCHAR2(2000), attr_50 VARCHAR2(2000), attr_51 VARCHAR2(2000), attr_52 VARCHAR2(2000), attr_53 VARCHAR2(2000), attr_54 VARCHAR2(2000), attr_55 VARCHAR2(2000), attr_56 VARCHAR2(2000),
  attr_57 VARCHAR2(2000), attr_58 VARCHAR2(2000), attr_59 VARCHAR2(2000), attr_60 VARCHAR2(2000), attr_61 VARCHAR2(2000), attr_62 VARCHAR2(2000), attr_63 VARCHAR2(2000), attr_64 VARCHAR2(2000),
  attr_65 VARCHAR2(2000), attr_66 VARCHAR2(2000), attr_67 VARCHAR2(2000), attr_68 VARCHAR2(2000), attr_69 VARCHAR2(2000), attr_70 VARCHAR2(2000), attr_71 VARCHAR2(2000), attr_72 VARCHAR2(2000),
  attr_73 VARCHAR2(2000), attr_74 VARCHAR2(2000), attr_75 VARCHAR2(2000), attr_76 VARCHAR2(2000), attr_77 VARCHAR2(2000), attr_78 VARCHAR2(2000), attr_79 VARCHAR2(2000), attr_80 VARCHAR2(2000),
  attr_81 VARCHAR2(2000), attr_82 VARCHAR2(2000), attr_83 VARCHAR2(2000), attr_84 VARCHAR2(2000), attr_85 VARCHAR2(2000), attr_86 VARCHAR2(2000), attr_87 VARCHAR2(2000), attr_88 VARCHAR2(2000),
  attr_89 VARCHAR2(2000), attr_90 VARCHAR2(2000), attr_91 VARCHAR2(2000), attr_92 VARCHAR2(2000), attr_93 VARCHAR2(2000), attr_94 VARCHAR2(2000), attr_95 VARCHAR2(2000), attr_96 VARCHAR2(2000),
  attr_97 VARCHAR2(2000), attr_98 VARCHAR2(2000), attr_99 VARCHAR2(2000), attr_100 VARCHAR2(2000)
);

CREATE TABLE sysobj_rels (
  rel_uid      NUMBER(10),
  obj_uid      NUMBER(10) NOT NULL,
  related_uid  NUMBER(10) NOT NULL,
  rel_class    NUMBER(10),
  user_name    VARCHAR2(25),
  create_date  DATE
);

CREATE TABLE sysobjrel_attributes (
  rel_uid  NUMBER(10) NOT NULL,
  attr_1   VARCHAR2(2000),
  attr_2   VARCHAR2(2000),
  attr_3   VARCHAR2(2000),
  attr_4   VARCHAR2(2000)
);

-- Rows of persistent queries (row_type 1 select, 2 header, 3 where, 4 order) and user
-- preferences (row_type 0)
CREATE TABLE client_data (
  obj_uid   NUMBER(10) NOT NULL,
  row_type  NUMBER(10),
  seq       NUMBER(10),
  name      VARCHAR2(2000),
  flags     NUMBER(10),
  value     VARCHAR2(2000)
);

-- Database options, mover (deployment) server, build targets
CREATE TABLE db_options (
  unidir_sep  NUMBER(10)
);

CREATE TABLE mover_config (
  protocol       VARCHAR2(254),
  server         VARCHAR2(254),
  port           VARCHAR2(254),
  context        VARCHAR2(254),
  user_name      VARCHAR2(254),
  password       VARCHAR2(254),
  project        VARCHAR2(254),
  app_protocol   VARCHAR2(254),
  app_server     VARCHAR2(254),
  app_port       VARCHAR2(254),
  app_context    VARCHAR2(254),
  mover_version  VARCHAR2(254),
  mover_url      VARCHAR2(2000)
);

CREATE TABLE build_targets (
  os_platform  VARCHAR2(254)
);

-- Network: base databases (pcms_db_details), nodes, node connections, remote nodes
CREATE TABLE pcms_db_details (
  db_uid         NUMBER(10) NOT NULL PRIMARY KEY,
  node_name      VARCHAR2(254),
  db_name        VARCHAR2(254),
  db_service     VARCHAR2(254),
  contact        VARCHAR2(254),
  root_dir       VARCHAR2(2000),
  cap_replicate  VARCHAR2(1),
  description    VARCHAR2(2000),
  version        VARCHAR2(254)
);

CREATE TABLE network_nodes (
  node_name  VARCHAR2(254) NOT NULL
);

CREATE SCHEMA pcms_sys;

CREATE TABLE pcms_sys.admsys_nodeconnections (
  i_server_networknode_uid  NUMBER(10),
  i_client_networknode_uid  NUMBER(10),
  i_networkobject_uid       NUMBER(10),
  i_direct_file_copy        NUMBER(10),
  i_file_compression        NUMBER(10)
);

CREATE TABLE pcms_node_config (
  obj_uid  NUMBER(10) NOT NULL,
  obj_id   VARCHAR2(254)
);

-- Users, groups, privileges, roles, profiles
CREATE TABLE users_profile (
  user_uid        NUMBER(10) NOT NULL PRIMARY KEY,
  user_name       VARCHAR2(25) NOT NULL,
  full_user_name  VARCHAR2(254),
  email_addr      VARCHAR2(254),
  dept            VARCHAR2(254),
  group_id        VARCHAR2(254),
  site            VARCHAR2(254),
  phone           VARCHAR2(254)
);

CREATE TABLE group_catalogue (
  group_uid   NUMBER(10) NOT NULL,
  group_name  VARCHAR2(254)
);

-- privilege_code: the codes of PrivilegesCommandConstants; administration privileges are held
-- in product $GENERIC
CREATE TABLE user_privileges (
  user_name       VARCHAR2(25) NOT NULL,
  privilege_code  NUMBER(10) NOT NULL,
  product_id      VARCHAR2(25) NOT NULL
);

CREATE TABLE rm_roles (
  role       VARCHAR2(25) NOT NULL,
  role_desc  VARCHAR2(2000)
);

-- assign_kind: R real, CR candidate
CREATE TABLE role_assignments (
  user_name     VARCHAR2(254),
  role          VARCHAR2(25),
  product_id    VARCHAR2(25),
  part_id       VARCHAR2(254),
  part_variant  VARCHAR2(254),
  workset_id    VARCHAR2(254),
  capability    VARCHAR2(1),
  assign_kind   VARCHAR2(2)
);

CREATE TABLE profile_catalogue (
  obj_uid      NUMBER(10) NOT NULL,
  obj_id       VARCHAR2(254),
  description  VARCHAR2(2000)
);

CREATE TABLE profile_assignments (
  profile_uid  NUMBER(10) NOT NULL,
  assign_uid   NUMBER(10) NOT NULL,
  assign_type  NUMBER(10)
);

CREATE TABLE profile_views (
  profile_uid  NUMBER(10) NOT NULL,
  view_name    VARCHAR2(254)
);

CREATE TABLE profile_operations (
  profile_uid  NUMBER(10) NOT NULL,
  op_name      VARCHAR2(254)
);

-- Request lists of users
CREATE TABLE user_lists (
  list_uid   NUMBER(10) NOT NULL,
  list_id    VARCHAR2(254),
  user_name  VARCHAR2(25)
);

CREATE TABLE user_list_members (
  list_uid  NUMBER(10) NOT NULL,
  obj_uid   NUMBER(10) NOT NULL
);

-- Persistent reports and multi views
CREATE TABLE users_queries (
  obj_uid       NUMBER(10) NOT NULL,
  obj_id        VARCHAR2(254),
  obj_class     NUMBER(10),
  public_query  VARCHAR2(1),
  user_uid      NUMBER(10),
  data          VARCHAR2(100000)
);

-- Products and parts
CREATE TABLE product_catalogue (
  obj_uid      NUMBER(10) NOT NULL PRIMARY KEY,
  product_id   VARCHAR2(25) NOT NULL,
  description  VARCHAR2(2000),
  update_date  DATE
);

CREATE TABLE part_spec_catalogue (
  obj_spec_uid  NUMBER(10) NOT NULL,
  product_id    VARCHAR2(25),
  obj_id        VARCHAR2(254),
  variant       VARCHAR2(254),
  type_uid      NUMBER(10)
);

CREATE TABLE part_catalogue (
  obj_uid       NUMBER(10) NOT NULL,
  obj_spec_uid  NUMBER(10),
  revision      VARCHAR2(254)
);

CREATE TABLE part_part_rels (
  obj_uid      NUMBER(10) NOT NULL,
  related_uid  NUMBER(10) NOT NULL
);

CREATE TABLE part_attributes AS SELECT * FROM sysobj_attributes WITH NO DATA;

-- Types; type_flag I item, C request, B baseline, P part, W work set, U user.
-- library, lib_protection, node_name, delta_lib, default_lib: the item library of an item type
CREATE TABLE obj_types (
  type_uid           NUMBER(10) NOT NULL,
  product_id         VARCHAR2(25) NOT NULL,
  type_name          VARCHAR2(25) NOT NULL,
  type_flag          VARCHAR2(1) NOT NULL,
  description        VARCHAR2(2000),
  lifecycle_id       VARCHAR2(25),
  cntrl              VARCHAR2(1),
  super_type         VARCHAR2(25),
  seq                NUMBER(10),
  template2          NUMBER(10),
  chdoc_req          VARCHAR2(1),
  extract_state      VARCHAR2(25),
  action_state       VARCHAR2(25),
  close_state        VARCHAR2(25),
  relate_state       VARCHAR2(25),
  freeze_state       VARCHAR2(25),
  buildable          VARCHAR2(1),
  disabled           VARCHAR2(1),
  perm_update_attrs  VARCHAR2(25),
  perm_relate_part   VARCHAR2(25),
  perm_relate_chdoc  VARCHAR2(25),
  perm_relate_itema  VARCHAR2(25),
  perm_relate_itemr  VARCHAR2(25),
  library            VARCHAR2(2000),
  node_name          VARCHAR2(254),
  lib_protection     VARCHAR2(254),
  delta_lib          VARCHAR2(1),
  default_lib        VARCHAR2(1),
  mime_type          VARCHAR2(254),
  content_type       NUMBER(10)
);

CREATE TABLE item_type_groups (
  item_type_group  VARCHAR2(25) NOT NULL
);

-- User-defined attribute definitions: global per type flag, local per type
CREATE TABLE global_attributes (
  attr_no          NUMBER(10) NOT NULL,
  type_flag        VARCHAR2(1) NOT NULL,
  variable_name    VARCHAR2(25),
  attr_class       VARCHAR2(1),
  max_len          NUMBER(10),
  attr_type        NUMBER(10),
  prompt           VARCHAR2(254),
  width            NUMBER(10),
  visible          VARCHAR2(1),
  pending_display  VARCHAR2(1),
  mva_type         VARCHAR2(25)
);

CREATE TABLE user_obj_attributes (
  type_uid         NUMBER(10) NOT NULL,
  attr_no          NUMBER(10) NOT NULL,
  type_flag        VARCHAR2(1),
  prompt           VARCHAR2(254),
  attr_type        NUMBER(10),
  mva_type         VARCHAR2(25),
  help_message     VARCHAR2(2000),
  default_value    VARCHAR2(2000),
  display_len      NUMBER(10),
  width            NUMBER(10),
  height           NUMBER(10),
  ordered_by       NUMBER(10),
  visible          VARCHAR2(1),
  pending_display  VARCHAR2(1),
  keep_history     VARCHAR2(1),
  all_revisions    VARCHAR2(1),
  copy_prev_rev    VARCHAR2(1),
  sensitive        VARCHAR2(1),
  vs_uid           NUMBER(10),
  lov_column       NUMBER(10)
);

-- Relationships between types: item relationship types, valid relationships of request types
-- (with their status attributes), primings of request types and their attribute mappings
CREATE TABLE item_rel_types (
  relname_uid   NUMBER(10) NOT NULL,
  relname       VARCHAR2(25),
  type_uid      NUMBER(10) NOT NULL,
  sub_type_uid  NUMBER(10) NOT NULL,
  inherit_flag  VARCHAR2(1)
);

CREATE TABLE valid_cm_rels (
  rel_uid           NUMBER(10) NOT NULL,
  type_uid          NUMBER(10) NOT NULL,
  related_type_uid  NUMBER(10) NOT NULL,
  type_flag         VARCHAR2(1)
);

CREATE TABLE valid_cm_rel_attrs (
  rel_uid          NUMBER(10) NOT NULL,
  min_status_attr  VARCHAR2(25),
  max_status_attr  VARCHAR2(25)
);

CREATE TABLE type_primings (
  priming_uid       NUMBER(10) NOT NULL,
  type_uid          NUMBER(10) NOT NULL,
  related_type_uid  NUMBER(10) NOT NULL
);

CREATE TABLE primed_attr_mappings (
  priming_uid   NUMBER(10) NOT NULL,
  from_attr_no  NUMBER(10),
  to_attr_no    NUMBER(10)
);

-- Lifecycles: description, transitions, normal states in order, state information, stages
CREATE TABLE lifecycle_desc (
  lifecycle_id  VARCHAR2(25) NOT NULL,
  description   VARCHAR2(2000),
  originator    VARCHAR2(25),
  create_date   DATE,
  user_name     VARCHAR2(25),
  update_date   DATE,
  image_uid     NUMBER(10),
  is_gsl        VARCHAR2(1)
);

CREATE TABLE life_cycles (
  lifecycle_id     VARCHAR2(25) NOT NULL,
  doc_status       VARCHAR2(25),
  next_doc_status  VARCHAR2(25),
  norm_lc          VARCHAR2(1),
  bypass_flag      VARCHAR2(1),
  role             VARCHAR2(25)
);

CREATE TABLE norm_lifecycle (
  lifecycle_id  VARCHAR2(25) NOT NULL,
  status        VARCHAR2(25),
  state_seq_no  NUMBER(10)
);

CREATE TABLE lc_state_info (
  lifecycle_id  VARCHAR2(25) NOT NULL,
  status        VARCHAR2(25),
  sensitive     VARCHAR2(1)
);

CREATE TABLE stage_catalogue (
  stage_uid    NUMBER(10) NOT NULL,
  obj_id       VARCHAR2(25),
  description  VARCHAR2(2000),
  stage_alias  VARCHAR2(254),
  date_time    DATE,
  user_name    VARCHAR2(25)
);

CREATE TABLE stage_lifecycles (
  lifecycle_id  VARCHAR2(25) NOT NULL,
  status        VARCHAR2(25),
  stage_uid     NUMBER(10),
  auto_build    VARCHAR2(1)
);

-- Configuration objects (formats 57, attribute blocks 5, request relationship names 3, report
-- files 42, lifecycle images 70, browse templates 41/43, attribute update rules, type entities
-- 59/40), their attribute rows and relations
CREATE TABLE cpl_catalogue (
  obj_uid      NUMBER(10) NOT NULL PRIMARY KEY,
  obj_class    NUMBER(10),
  obj_id       VARCHAR2(254),
  product_id   VARCHAR2(25),
  revision     VARCHAR2(254),
  description  VARCHAR2(2000),
  originator   VARCHAR2(25),
  create_date  DATE,
  user_name    VARCHAR2(25),
  update_date  DATE
);

CREATE TABLE cpl_attributes (
  obj_uid  NUMBER(10) NOT NULL,
  seq      NUMBER(10),
  attr_1   VARCHAR2(2000),
  attr_2   VARCHAR2(2000),
  attr_3   VARCHAR2(2000),
  attr_4   VARCHAR2(2000),
  attr_5   VARCHAR2(2000),
  attr_6   VARCHAR2(2000),
  attr_7   VARCHAR2(2000)
);

CREATE TABLE cpl_rels (
  obj_uid      NUMBER(10) NOT NULL,
  related_uid  NUMBER(10) NOT NULL,
  rel_class    NUMBER(10)
);

-- Valid sets and their values
CREATE TABLE valid_set_defs (
  vs_uid                NUMBER(10) NOT NULL PRIMARY KEY,
  product_id            VARCHAR2(25),
  vs_name               VARCHAR2(25),
  no_cols               NUMBER(10),
  validation_error_msg  VARCHAR2(2000),
  description           VARCHAR2(2000),
  create_date           DATE,
  update_date           DATE
);

CREATE TABLE valid_set_values (
  vs_uid         NUMBER(10) NOT NULL,
  display_order  NUMBER(10) NOT NULL,
  col1           VARCHAR2(2000),
  col2           VARCHAR2(2000),
  col3           VARCHAR2(2000),
  col4           VARCHAR2(2000),
  col5           VARCHAR2(2000),
  col6           VARCHAR2(2000),
  col7           VARCHAR2(2000),
  col8           VARCHAR2(2000)
);

-- Items and item files in work sets
CREATE TABLE item_spec_catalogue (
  obj_spec_uid  NUMBER(10) NOT NULL,
  product_id    VARCHAR2(25),
  obj_id        VARCHAR2(254),
  variant       VARCHAR2(254),
  type_uid      NUMBER(10)
);

CREATE TABLE item_catalogue (
  obj_uid       NUMBER(10) NOT NULL,
  obj_spec_uid  NUMBER(10),
  revision      VARCHAR2(254),
  type_uid      NUMBER(10),
  format        VARCHAR2(25),
  description   VARCHAR2(2000),
  originator    VARCHAR2(25),
  create_date   DATE,
  user_name     VARCHAR2(25),
  update_date   DATE,
  file_length   NUMBER(10),
  file_version  NUMBER(10),
  extracted     VARCHAR2(1)
);

CREATE TABLE item_attributes AS SELECT * FROM sysobj_attributes WITH NO DATA;

CREATE TABLE item_exports (
  obj_uid        NUMBER(10) NOT NULL,
  workset_uid    NUMBER(10) NOT NULL,
  dir_uid        NUMBER(10),
  user_filename  VARCHAR2(2000)
);

-- Requests
CREATE TABLE cm_catalogue (
  ch_uid     NUMBER(10) NOT NULL,
  ch_doc_id  VARCHAR2(254),
  type_uid   NUMBER(10)
);

CREATE TABLE sec_cm_catalogue AS SELECT * FROM cm_catalogue WITH NO DATA;

CREATE TABLE cm_attributes AS SELECT * FROM sysobj_attributes WITH NO DATA;
ALTER TABLE cm_attributes ALTER COLUMN obj_uid RENAME TO ch_uid;

-- Baselines
CREATE TABLE bln_spec_catalogue (
  obj_spec_uid  NUMBER(10) NOT NULL,
  product_id    VARCHAR2(25),
  obj_id        VARCHAR2(254),
  type_uid      NUMBER(10)
);

CREATE TABLE bln_catalogue (
  obj_uid       NUMBER(10) NOT NULL,
  obj_spec_uid  NUMBER(10),
  revision      VARCHAR2(254),
  originator    VARCHAR2(25),
  user_name     VARCHAR2(25),
  template_id   VARCHAR2(254)
);

CREATE TABLE bln_attributes AS SELECT * FROM sysobj_attributes WITH NO DATA;

-- Work sets and their directories
CREATE TABLE ws_spec_catalogue (
  obj_spec_uid  NUMBER(10) NOT NULL,
  product_id    VARCHAR2(25),
  obj_id        VARCHAR2(254),
  type_uid      NUMBER(10)
);

CREATE TABLE ws_catalogue (
  obj_uid       NUMBER(10) NOT NULL,
  obj_spec_uid  NUMBER(10),
  revision      VARCHAR2(254)
);

CREATE TABLE ws_attributes AS SELECT * FROM sysobj_attributes WITH NO DATA;

CREATE TABLE ws_dirs (
  dir_uid       NUMBER(10) NOT NULL,
  workset_uid   NUMBER(10),
  dir_fullpath  VARCHAR2(2000)
);

-- Release and baseline templates
CREATE TABLE release_catalogue (
  template_id  VARCHAR2(254)
);

CREATE TABLE release_template (
  template_id  VARCHAR2(254),
  part_id      VARCHAR2(254),
  variant      VARCHAR2(254),
  item_type    VARCHAR2(25),
  sub_dir      VARCHAR2(254)
);

CREATE TABLE baseline_templates_def (
  template_id     VARCHAR2(254),
  item_type       VARCHAR2(25),
  chdoc_type      VARCHAR2(25),
  minimum_status  VARCHAR2(25),
  flag            VARCHAR2(1)
);

-- File areas, area filters and their rules
CREATE TABLE file_areas (
  area_id    VARCHAR2(254) NOT NULL,
  filter_id  VARCHAR2(254)
);

CREATE TABLE area_filters (
  filter_uid   NUMBER(10) NOT NULL,
  filter_id    VARCHAR2(254),
  description  VARCHAR2(2000),
  user_name    VARCHAR2(25),
  update_date  DATE
);

CREATE TABLE area_filter_rules (
  area_filter_rule_uid  NUMBER(10) NOT NULL,
  area_filter_uid       NUMBER(10),
  seq                   NUMBER(10),
  rule_type             VARCHAR2(25),
  file_pattern          VARCHAR2(2000),
  format                VARCHAR2(25),
  type_uid              NUMBER(10)
);

-- Upload projects, their inclusion rules (ext "$$" + extension, project = project uid as text)
-- and environments
CREATE TABLE upload_projects (
  project_uid  NUMBER(10) NOT NULL,
  product_id   VARCHAR2(25),
  project_id   VARCHAR2(254),
  ext          VARCHAR2(254),
  description  VARCHAR2(2000)
);

CREATE TABLE upload_inclusions (
  ext        VARCHAR2(254),
  project    VARCHAR2(254),
  item_id    VARCHAR2(254),
  seq        NUMBER(10),
  format     VARCHAR2(25),
  item_type  VARCHAR2(25),
  part       VARCHAR2(254)
);

CREATE TABLE upload_environments (
  env_id    VARCHAR2(254) NOT NULL,
  env_name  VARCHAR2(254)
);

-- User reports
CREATE TABLE user_report_data (
  report_name  VARCHAR2(254) NOT NULL,
  op_sys       VARCHAR2(254),
  scope        VARCHAR2(25),
  report_desc  VARCHAR2(2000),
  prompt_2     VARCHAR2(254),
  prompt_3     VARCHAR2(254),
  prompt_4     VARCHAR2(254),
  prompt_5     VARCHAR2(254),
  prompt_6     VARCHAR2(254),
  prompt_7     VARCHAR2(254),
  prompt_8     VARCHAR2(254)
);

CREATE TABLE user_report_items (
  report_name  VARCHAR2(254) NOT NULL,
  op_sys       VARCHAR2(254),
  item_uid     NUMBER(10),
  head         VARCHAR2(1)
);

-- Preservation policies and rules
CREATE TABLE preservation_policies (
  policy_uid   NUMBER(10) NOT NULL,
  policy_name  VARCHAR2(254),
  product_uid  NUMBER(10)
);

CREATE TABLE preservation_rules (
  rule_uid       NUMBER(10) NOT NULL,
  policy_uid     NUMBER(10),
  item_type_uid  NUMBER(10),
  rule_id        VARCHAR2(254),
  rule_text      VARCHAR2(2000)
);

-- Inward replication transfer records
CREATE TABLE repl_transfers (
  obj_uid       NUMBER(10) NOT NULL,
  log_uid       NUMBER(10),
  obj_spec_uid  NUMBER(10),
  obj_code      VARCHAR2(2),
  repl_class    NUMBER(10),
  config_id     VARCHAR2(254),
  revision      VARCHAR2(254),
  repl_date     DATE,
  source_id     VARCHAR2(254),
  node_name     VARCHAR2(254),
  db_service    VARCHAR2(254),
  base_db       VARCHAR2(254)
);

-- Requirements (the columns after req_obj_uid are those the SuperQuery stand-in maps)
CREATE TABLE rtm_object (
  rtm_proj_id    VARCHAR2(254),
  rtm_class_id   NUMBER(10),
  rtm_object_id  NUMBER(10),
  req_obj_uid    NUMBER(10),
  class_spec     VARCHAR2(254),
  status         VARCHAR2(25),
  description    VARCHAR2(2000),
  originator     VARCHAR2(25),
  create_date    DATE,
  user_name      VARCHAR2(25),
  update_date    DATE
);

-- Rows of a freshly installed database: the tool manager DMSYS with every privilege, the
-- product $GENERIC with its top part, its PRODUCT and USER types and their lifecycles LC_PART and LC_USER,
-- the global work set $GENERIC:$GLOBAL, and this base database (named as the database).
INSERT INTO users_profile (user_uid, user_name, full_user_name) VALUES (2, 'DMSYS', 'Tool Manager');

INSERT INTO user_privileges (user_name, privilege_code, product_id)
  SELECT 'DMSYS', c, '$GENERIC' FROM (VALUES
  (0), (1), (2), (3), (4), (5), (6), (7), (8), (100), (101), (102), (103), (104), (105), (106),
  (107), (108), (200), (201), (202), (203), (204), (205), (206), (207), (208), (209), (210), (211), (212), (213),
  (214), (300), (301), (302), (303), (304), (305), (306), (307), (308), (309), (310), (311), (312), (313), (314),
  (400), (401), (403), (404), (405), (406), (407), (408), (409), (410), (411), (412), (413), (414), (415), (416),
  (417), (418), (420), (421), (500), (501), (502), (503), (504), (505), (600), (601), (602), (603), (604), (605),
  (606), (607), (608), (609), (610), (611), (612), (613), (614), (615), (616), (617), (618), (700), (701), (702),
  (703), (704), (705), (706), (707), (708), (709), (710), (711), (712), (713), (714), (715), (800), (801), (802),
  (803), (804), (805), (806), (807), (808), (809), (810), (811), (812), (900), (901), (902)) AS codes(c);

INSERT INTO product_catalogue (obj_uid, product_id, description, update_date) VALUES (3, '$GENERIC', 'Generic product', SYSDATE);
INSERT INTO part_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (4, '$GENERIC', '$GENERIC', 'A', 10);
INSERT INTO part_catalogue (obj_uid, obj_spec_uid, revision) VALUES (5, 4, '1');

INSERT INTO lifecycle_desc (lifecycle_id, description, originator, create_date, user_name, update_date)
  VALUES ('LC_PART', 'Lifecycle of parts', 'DMSYS', SYSDATE, 'DMSYS', SYSDATE),
  ('LC_USER', 'Lifecycle of users', 'DMSYS', SYSDATE, 'DMSYS', SYSDATE);
INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, description, lifecycle_id, template2)
  VALUES (10, '$GENERIC', 'PRODUCT', 'P', 'Product', 'LC_PART', 0);
INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, description, lifecycle_id, template2)
  VALUES (11, '$GENERIC', 'USER', 'U', 'User', 'LC_USER', 0);

INSERT INTO ws_spec_catalogue (obj_spec_uid, product_id, obj_id) VALUES (20, '$GENERIC', '$GLOBAL');
INSERT INTO ws_catalogue (obj_uid, obj_spec_uid, revision) VALUES (21, 20, '1');

INSERT INTO pcms_db_details (db_uid, node_name, db_name, db_service, cap_replicate, description)
  SELECT 30, 'LOCALHOST', DATABASE(), 'DIM10', 'N', 'This base database' FROM DUAL;
