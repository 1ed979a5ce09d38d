-- Stand-in for the server's database, written from the project's SQL in src/, not from
-- the maker's schema. LCNetClnt runs this script once on each fresh in-memory database
-- (H2, Oracle mode). Add the tables, columns and rows that the project's SQL uses.

-- Catalogue of system objects; obj_class 100 is the schema version row
-- (description = schema version, revision = schema revision, obj_id = server version).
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
