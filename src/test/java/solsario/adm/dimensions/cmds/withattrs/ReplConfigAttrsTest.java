/*
 * Tests WithAttrs.Query and WithAttrs.Update on the item, baseline and request replication
 * configurations, and RelateBranchToItemReplCfgCmd, which assigns branches to item configurations.
 * open() registers two remote sites (31 and 32) and two projects, writes a master and subordinates
 * for each kind through configRows, and adds a master THEIRS owned by REMOTE and a branch row
 * 'maint'. Updates are checked through attrs, which folds one configuration's settings into a
 * single string. The tests change shared rows: masterConfigs rewrites 100 and 110, and
 * subordinateConfigs rewrites 101, 111 and 121. configUpdatesRefused relies on row 102 still
 * having site 32.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimLockedException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Branch;
import solsario.adm.dimensions.objects.ReplBlnMasterConfig;
import solsario.adm.dimensions.objects.ReplBlnSubordinateConfig;
import solsario.adm.dimensions.objects.ReplChdocMasterConfig;
import solsario.adm.dimensions.objects.ReplChdocSubordinateConfig;
import solsario.adm.dimensions.objects.ReplItemMasterConfig;
import solsario.adm.dimensions.objects.ReplItemSubordinateConfig;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/**
 * Replication configurations of items (class 56), baselines (58) and requests (61) updated by
 * WithAttrs.Update, and branches assigned to item configurations. Configurations are rows of
 * sysobj_catalogue (the master revision 0, subordinates 1, 2, ...) with their settings in
 * sysobj_attributes: attr_1 the site's uid, attr_2 the project, attr_3 enabled, attr_5 replicates
 * back, attr_6 the site's id, attr_12 reference site, attr_13 offline.
 */
public class ReplConfigAttrsTest {
  /**
   * The local site is written with uid 30. REMOTE and OTHER match the pcms_db_details rows 31 and
   * 32 seeded below.
   */
  static final String HERE = "LOCALHOST:REPLCONFIGTEST@DIM10";
  static final String REMOTE = "REMOTE:DB2@DIM10";
  static final String OTHER = "OTHER:DB3@DIM10";

  @BeforeAll
  static void open() throws Exception {
    TestSession.open("replconfigtest");
    sql("INSERT INTO pcms_db_details (db_uid, node_name, db_name, db_service) VALUES (31, 'REMOTE', 'DB2', 'DIM10')");
    sql("INSERT INTO pcms_db_details (db_uid, node_name, db_name, db_service) VALUES (32, 'OTHER', 'DB3', 'DIM10')");
    sql("INSERT INTO ws_spec_catalogue (obj_spec_uid, product_id, obj_id) VALUES (40, 'PAYROLL', 'MAIN')");
    sql("INSERT INTO ws_catalogue (obj_uid, obj_spec_uid, revision) VALUES (41, 40, '1')");
    sql("INSERT INTO ws_spec_catalogue (obj_spec_uid, product_id, obj_id) VALUES (42, 'PAYROLL', 'TEST')");
    sql("INSERT INTO ws_catalogue (obj_uid, obj_spec_uid, revision) VALUES (43, 42, '1')");
    // Each configuration id gets its master (revision "0") and subordinates. ICFG has two
    // subordinates, so OTHER (102) can later be refused a move to REMOTE, which already holds 101.
    configRows(100, "ICFG", 56, "0", "30", HERE);
    configRows(101, "ICFG", 56, "1", "31", REMOTE);
    configRows(102, "ICFG", 56, "2", "32", OTHER);
    configRows(110, "BCFG", 58, "0", "30", HERE);
    configRows(111, "BCFG", 58, "1", "31", REMOTE);
    configRows(120, "CCFG", 61, "0", "30", HERE);
    configRows(121, "CCFG", 61, "1", "31", REMOTE);
    // This master's site is REMOTE rather than HERE, so updating it from this site fails with
    // DimLockedException.
    configRows(130, "THEIRS", 58, "0", "31", REMOTE);
    // The branch 'maint' is a class 101 row with uid 140; that uid is what an assignment stores in
    // sysobj_rels.related_uid.
    sql("INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id) VALUES (140, 101, 'maint')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /** The catalogue row of a configuration and its settings */
  static void configRows(long uid, String id, int cls, String rev, String siteUid, String siteId) throws Exception {
    DBIO q = new DBIO("INSERT INTO sysobj_catalogue (obj_uid, obj_class, obj_id, revision) VALUES (:I1, :I2, :I3, :I4)");
    q.bindInput(uid);
    q.bindInput(cls);
    q.bindInput(id);
    q.bindInput(rev);
    q.write();
    // Every configuration starts on project PAYROLL:MAIN, enabled 'Y', replicates back 'N',
    // offline 'N', with attr_12 (reference site) unset.
    q = new DBIO("INSERT INTO sysobj_attributes (obj_uid, seq, attr_1, attr_2, attr_3, attr_5, attr_6, attr_13)"
                 + " VALUES (:I1, 1, :I2, 'PAYROLL:MAIN', 'Y', 'N', :I3, 'N')");
    q.bindInput(uid);
    q.bindInput(siteUid);
    q.bindInput(siteId, String.class);
    q.write();
  }

  /**
   * For example, a fresh 101 gives "31 PAYROLL:MAIN YNN REMOTE:DB2@DIM10 -". The three flags
   * attr_3, attr_5 and attr_13 run together unseparated, and NVL prints '-' while attr_12 is null.
   */
  static String attrs(long uid) throws Exception {
    return firstValue("SELECT attr_1 || ' ' || attr_2 || ' ' || attr_3 || attr_5 || attr_13 || ' ' || attr_6 || ' ' || NVL(attr_12, '-')"
                + " FROM sysobj_attributes WHERE obj_uid = " + uid);
  }

  @Test
  public void configQueried() throws Exception {
    // The base database uid 31 comes from attr_1, and the spec "ICFG;1" is the obj_id and revision
    // joined by ';'.
    AdmObject items = object(101, ReplItemSubordinateConfig.class);
    query(items, Arrays.asList("-AdmAttrNames.REPL_BASEDB_UID", "-AdmAttrNames.REPL_SITE_ID", "-AdmAttrNames.REPL_WORKSET_ID"));
    assertEquals("31 REMOTE:DB2@DIM10 PAYROLL:MAIN", items.getAttrValue("-AdmAttrNames.REPL_BASEDB_UID") + " "
        + items.getAttrValue("-AdmAttrNames.REPL_SITE_ID") + " " + items.getAttrValue("-AdmAttrNames.REPL_WORKSET_ID"));
    assertEquals("ICFG;1", items.getAdmSpec().getSpec());
  }

  @Test
  public void masterConfigs() throws Exception {
    AdmObject items = object("ICFG;0", ReplItemMasterConfig.class);
    items.setAttrValue("-AdmAttrNames.description", "Payroll items");
    items.setAttrValue("-AdmAttrNames.REPL_WORKSET_ID", "PAYROLL:TEST");
    // The description goes to sysobj_catalogue, where DMSYS is also recorded as user_name. The
    // project goes to attr_2, giving "30 PAYROLL:TEST YNN ...".
    update(items, Arrays.asList("-AdmAttrNames.description", "-AdmAttrNames.REPL_WORKSET_ID"));
    assertEquals("Payroll items", firstValue("SELECT description FROM sysobj_catalogue WHERE obj_uid = 100"));
    assertEquals("DMSYS", firstValue("SELECT user_name FROM sysobj_catalogue WHERE obj_uid = 100"));
    assertEquals("30 PAYROLL:TEST YNN " + HERE + " -", attrs(100), "the flags not given stay");

    AdmObject baselines = object(110, ReplBlnMasterConfig.class);
    // Enabled N and offline Y give the flags NNY; replicates back stays N because it was not
    // given.
    baselines.setAttrValue("-AdmAttrNames.REPL_IS_ENABLED", Boolean.FALSE);
    baselines.setAttrValue("-AdmAttrNames.REPL_IS_OFFLINE", Boolean.TRUE);
    update(baselines, Arrays.asList("-AdmAttrNames.REPL_IS_ENABLED", "-AdmAttrNames.REPL_IS_OFFLINE"));
    assertEquals("30 PAYROLL:MAIN NNY " + HERE + " -", attrs(110));

    AdmObject requests = object("CCFG;0", ReplChdocMasterConfig.class);
    requests.setAttrValue("-AdmAttrNames.description", "Requests");
    update(requests, Arrays.asList("-AdmAttrNames.description"));
    assertEquals("Requests", firstValue("SELECT description FROM sysobj_catalogue WHERE obj_uid = 120"));

    // read back through WithAttrs.Query as stored
    AdmObject stored = object("BCFG;0", ReplBlnMasterConfig.class);
    query(stored, Arrays.asList("-AdmAttrNames.REPL_IS_ENABLED", "-AdmAttrNames.REPL_IS_OFFLINE"));
    assertEquals("false true", stored.getAttrValue("-AdmAttrNames.REPL_IS_ENABLED") + " " + stored.getAttrValue("-AdmAttrNames.REPL_IS_OFFLINE"));
    // The description written earlier in this test is read back through a fresh object known only
    // by uid 100.
    assertEquals("Payroll items", AdmHelperCmd.getAttributeValue(object(100, ReplItemMasterConfig.class), "-AdmAttrNames.description"));
  }

  @Test
  public void subordinateConfigs() throws Exception {
    AdmObject items = object(101, ReplItemSubordinateConfig.class);
    items.setAttrValue("-AdmAttrNames.REPL_IS_REPLICATES_BACK", Boolean.TRUE);
    items.setAttrValue("-AdmAttrNames.REPL_IS_ENABLED", Boolean.TRUE);
    // Both flags set gives YYN, while offline stays N.
    update(items, Arrays.asList("-AdmAttrNames.REPL_IS_REPLICATES_BACK", "-AdmAttrNames.REPL_IS_ENABLED"));
    assertEquals("31 PAYROLL:MAIN YYN REMOTE:DB2@DIM10 -", attrs(101));

    AdmObject baselines = object("BCFG;1", ReplBlnSubordinateConfig.class);
    // Changing the site rewrites attr_1 (31 to 32) and attr_6 together, as the expected "32 ...
    // OTHER:DB3@DIM10" shows.
    baselines.setAttrValue("-AdmAttrNames.REPL_SITE_ID", OTHER);
    update(baselines, Arrays.asList("-AdmAttrNames.REPL_SITE_ID"));
    assertEquals("32 PAYROLL:MAIN YNN OTHER:DB3@DIM10 -", attrs(111), "the site's uid and id");
    baselines.setAttrValue("-AdmAttrNames.REPL_IS_OFFLINE", Boolean.TRUE);
    update(baselines, Arrays.asList("-AdmAttrNames.REPL_IS_OFFLINE"));
    assertEquals("32 PAYROLL:MAIN YNY OTHER:DB3@DIM10 -", attrs(111), "the offline flag alone");

    AdmObject requests = object(121, ReplChdocSubordinateConfig.class);
    requests.setAttrValue("-AdmAttrNames.REPL_IS_ENABLED", Boolean.TRUE);
    requests.setAttrValue("-AdmAttrNames.REPL_IS_REFERENCE_SITE", Boolean.TRUE);
    // REPL_IS_REFERENCE_SITE fills attr_12 with 'Y'. The two updates that follow each set one more
    // flag and leave everything else as stored.
    update(requests, Arrays.asList("-AdmAttrNames.REPL_IS_ENABLED", "-AdmAttrNames.REPL_IS_REFERENCE_SITE"));
    assertEquals("31 PAYROLL:MAIN YNN REMOTE:DB2@DIM10 Y", attrs(121));
    requests.setAttrValue("-AdmAttrNames.REPL_IS_REPLICATES_BACK", Boolean.TRUE);
    update(requests, Arrays.asList("-AdmAttrNames.REPL_IS_REPLICATES_BACK"));
    assertEquals("31 PAYROLL:MAIN YYN REMOTE:DB2@DIM10 Y", attrs(121), "the replicates-back flag alone");
    requests.setAttrValue("-AdmAttrNames.REPL_IS_OFFLINE", Boolean.TRUE);
    update(requests, Arrays.asList("-AdmAttrNames.REPL_IS_OFFLINE"));
    assertEquals("31 PAYROLL:MAIN YYY REMOTE:DB2@DIM10 Y", attrs(121), "the offline flag alone");
  }

  @Test
  public void configUpdatesRefused() throws Exception {
    AdmObject theirs = object("THEIRS;0", ReplBlnMasterConfig.class);
    theirs.setAttrValue("-AdmAttrNames.description", "Mine");
    assertThrows(DimLockedException.class, () -> update(theirs, Arrays.asList("-AdmAttrNames.description")), "owned by another site");
    // Uid 150 has no row, so the update fails with DimNotExistsException.
    AdmObject none = object(150, "NONE;0", ReplBlnMasterConfig.class);
    none.setAttrValue("-AdmAttrNames.description", "None");
    assertThrows(DimNotExistsException.class, () -> update(none, Arrays.asList("-AdmAttrNames.description")));

    AdmObject items = object(102, ReplItemSubordinateConfig.class);
    // "PAYROLL" lacks the product:id form of a project and is refused.
    items.setAttrValue("-AdmAttrNames.REPL_WORKSET_ID", "PAYROLL");
    assertThrows(DimMandatoryAttributeException.class, () -> update(items, Arrays.asList("-AdmAttrNames.REPL_WORKSET_ID")),
                 "a project is product:id");
    // This site has no pcms_db_details row.
    items.setAttrValue("-AdmAttrNames.REPL_SITE_ID", "NOWHERE:DB9@DIM10");
    assertThrows(DimNotExistsException.class, () -> update(items, Arrays.asList("-AdmAttrNames.REPL_SITE_ID")));
    items.setAttrValue("-AdmAttrNames.REPL_SITE_ID", REMOTE);
    // REMOTE already holds ICFG's subordinate 101. After the three refusals, attr_1 of 102 still
    // holds 32.
    assertThrows(DimAlreadyExistsException.class, () -> update(items, Arrays.asList("-AdmAttrNames.REPL_SITE_ID")),
                 "the site has a subordinate of the configuration");
    assertEquals("32", firstValue("SELECT attr_1 FROM sysobj_attributes WHERE obj_uid = 102"));

    // THEIRS failed with DimLockedException while the privilege was held; without it the same
    // update fails with DimNoPrivilegeException, so privilege is checked first. The finally block
    // restores the row so later tests still have it.
    sql("DELETE FROM user_privileges WHERE privilege_code = 204");
    try {
      assertThrows(DimNoPrivilegeException.class, () -> update(theirs, Arrays.asList("-AdmAttrNames.description")));
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 204, '$GENERIC')");
    }
  }

  static void relate(Branch branch, AdmObject config, boolean remove) throws Exception {
    // The branch is the command's object and the configuration its parent; remove chooses between
    // assigning and unassigning.
    Cmd cmd = AdmCmd.getCmd("RelateBranchToItemReplCfgCmd", branch);
    cmd.setAttrValue("-CmdArguments.AdmParentObject", config);
    cmd.setAttrValue("-CmdArguments.remove", Boolean.valueOf(remove));
    cmd.execute();
  }

  @Test
  public void branchConstantsAssigned() throws Exception {
    AdmObject master = object(100, ReplItemMasterConfig.class);
    // ALL_NAMED_BRANCHES is stored as related_uid 0. It is unassigned again at the end, so the
    // configuration's relations are as before.
    relate(Branch.ALL_NAMED_BRANCHES, master, false);
    assertEquals("1", firstValue("SELECT COUNT(*) FROM sysobj_rels WHERE obj_uid = 100 AND related_uid = 0"));
    relate(Branch.ALL_NAMED_BRANCHES, master, true);
  }

  @Test
  public void branchesOfItemConfigs() throws Exception {
    AdmObject master = object(100, ReplItemMasterConfig.class);
    relate(new Branch("maint"), master, false);
    relate(new Branch("<ALL_LOCAL_BRANCHES>"), master, false);
    // maint is stored as its uid 140 and <ALL_LOCAL_BRANCHES> as -2; ordering by rel_uid yields
    // "140 -2".
    assertEquals("140 -2", firstValue("SELECT LISTAGG(related_uid, ' ') WITHIN GROUP (ORDER BY rel_uid)"
                                + " FROM sysobj_rels WHERE obj_uid = 100 AND rel_class = 101"));
    // Assigning maint a second time is refused, and so is a branch name that has no row.
    assertThrows(DimAlreadyExistsException.class, () -> relate(new Branch("maint"), master, false));
    assertThrows(DimNotExistsException.class, () -> relate(new Branch("nosuch"), master, false));

    relate(new Branch("maint"), master, true);
    assertEquals("-2", firstValue("SELECT LISTAGG(related_uid, ' ') WITHIN GROUP (ORDER BY rel_uid)"
                            + " FROM sysobj_rels WHERE obj_uid = 100 AND rel_class = 101"));
    // After removal only -2 is left, and removing maint again fails because it is no longer
    // assigned.
    assertThrows(DimNotExistsException.class, () -> relate(new Branch("maint"), master, true), "not assigned");

    AdmObject remote = object("ICFG;1", ReplItemSubordinateConfig.class);
    // A subordinate item configuration accepts branches too; its row records 140 against obj_uid
    // 101.
    relate(new Branch("maint"), remote, false);
    assertEquals("140", firstValue("SELECT related_uid FROM sysobj_rels WHERE obj_uid = 101"));
    assertThrows(DimNotExistsException.class, () -> relate(new Branch("nosuch"), remote, false), "checked in the transaction");
  }
}
