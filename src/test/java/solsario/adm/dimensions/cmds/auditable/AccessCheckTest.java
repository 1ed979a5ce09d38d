/*
 * Checks the Auditable.HasAnyRole and Auditable.HasRole commands, and the privilege checks of
 * create commands, against role_assignments and other rows written with sql into the session
 * opened as accesstest. The five assignments made in open are shared by every test, and some tests
 * delete or add rows on top of them. hasAnyRole and hasRole look a command up by its alias, set
 * only the arguments they are given and unwrap the Boolean result.
 */
package solsario.adm.dimensions.cmds.auditable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.Library;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Roles of users in products and on items (Auditable.HasRole, HasAnyRole) and the privilege checks of commands */
public class AccessCheckTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("accesstest");
    // user, role, product, part, variant, work set, capability, R real / CR candidate
    assign("DMSYS", "DEVELOPER", "PAYROLL", "WS1", "L", "R");
    assign("DMSYS", "REVIEWER", "PAYROLL", "WS1", "P", "CR");
    assign("JOE", "PCMS_CONSULTANT", "QLARIUS", "$GLOBAL", "P", "R");
    assign("ANN", "DEVELOPER", "SHOP", "WS1", "P", "CR");
    assign("BOB", "TESTER", "SHOP", "WS1", "P", "R");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * The repeated :I3 binds the product to both product_id and part_id, with variant A. Each
   * assignment therefore lies on the part named like its product, which is why the part
   * PAYROLL:PAYROLL.A;1 matches later.
   */
  static void assign(String user, String role, String product, String workset, String capability, String kind) throws Exception {
    sql("INSERT INTO role_assignments (user_name, role, product_id, part_id, part_variant, workset_id, capability, assign_kind)"
        + " VALUES (:I1, :I2, :I3, :I3, 'A', :I4, :I5, :I6)", user, role, product, workset, capability, kind);
  }

  /**
   * Deletes every assignment of the user in all products, so a later true answer to an unchanged
   * question can only come from the session's cache.
   */
  static void unassign(String user) throws Exception {
    sql("DELETE FROM role_assignments WHERE user_name = :I1", user);
  }

  /**
   * A null user leaves -CmdArguments.user unset, so the command asks about the session's own user;
   * real is set even when null. As the calls below show, TRUE matches real (R) assignments only,
   * FALSE matches candidate (CR) ones only, and null accepts a real one.
   */
  static boolean hasAnyRole(String user, String product, Boolean real) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Auditable.HasAnyRole", object(product, Product.class));
    if (user != null) cmd.setAttrValue("-CmdArguments.user", object(user, User.class));
    cmd.setAttrValue("-CmdArguments.real", real);
    return ((Boolean)cmd.execute()).booleanValue();
  }

  /**
   * The role is the command's object. Scope may be a product, an item or null (any product), and
   * part and work set are given as specs. Capability must equal the assignment's: DEVELOPER holds
   * L, so asking for P fails.
   */
  static boolean hasRole(String user, String role, AdmObject scope, String part, String workset, String capability, Boolean real) throws Exception {
    Cmd cmd = AdmCmd.getCmd("Auditable.HasRole", object(role, RoleDefinition.class));
    if (user != null) cmd.setAttrValue("-CmdArguments.user", object(user, User.class));
    cmd.setAttrValue("-CmdArguments.AdmScopeObject", scope);
    if (part != null) cmd.setAttrValue("-CmdArguments.Part", new Part(new AdmSpec(part, Part.class)));
    if (workset != null) cmd.setAttrValue("-CmdArguments.Workset", new WorkSet(new AdmSpec(workset, WorkSet.class)));
    cmd.setAttrValue("-CmdArguments.capability", capability);
    cmd.setAttrValue("-CmdArguments.real", real);
    return ((Boolean)cmd.execute()).booleanValue();
  }

  @Test
  public void anyRoleInAProduct() throws Exception {
    assertTrue(hasAnyRole(null, "PAYROLL", null), "the current user");
    assertTrue(hasAnyRole(null, "PAYROLL", Boolean.TRUE));
    assertFalse(hasAnyRole(null, "QLARIUS", null));
    assertTrue(hasAnyRole("JOE", "QLARIUS", null));
    assertFalse(hasAnyRole("JOE", "QLARIUS", Boolean.FALSE), "a real role only");

    // answers are kept in the session's cache
    assertTrue(hasAnyRole("ANN", "SHOP", Boolean.FALSE));
    unassign("ANN");
    assertTrue(hasAnyRole("ANN", "SHOP", Boolean.FALSE));
    // A null real is a different question from the cached FALSE one, so it is not served from that
    // entry and sees that the assignment is gone.
    assertFalse(hasAnyRole("ANN", "SHOP", null), "another question");
  }

  @Test
  public void roleInAProductPartOrWorkSet() throws Exception {
    AdmObject payroll = object("PAYROLL", Product.class);
    assertTrue(hasRole(null, "DEVELOPER", payroll, null, null, null, null));
    assertFalse(hasRole(null, "DEVELOPER", object("QLARIUS", Product.class), null, null, null, null));
    assertTrue(hasRole(null, "DEVELOPER", null, null, null, null, null), "in any product");
    // L matches DEVELOPER's capability and TRUE matches its R kind. P does not equal L, so the
    // next call is false whatever the kind.
    assertTrue(hasRole(null, "DEVELOPER", payroll, null, null, "L", Boolean.TRUE));
    assertFalse(hasRole(null, "DEVELOPER", payroll, null, null, "P", null));
    // REVIEWER is held only as a candidate (CR), so it fails for TRUE and holds for FALSE.
    assertFalse(hasRole(null, "REVIEWER", payroll, null, null, null, Boolean.TRUE));
    assertTrue(hasRole(null, "REVIEWER", payroll, null, null, null, Boolean.FALSE));
    // The part matches because assign wrote the product into part_id with variant A. A work set of
    // another product, or WS2, which no assignment names, is rejected.
    assertTrue(hasRole(null, "DEVELOPER", null, "PAYROLL:PAYROLL.A;1", "PAYROLL:WS1", null, null), "the part's product");
    assertFalse(hasRole(null, "DEVELOPER", null, "PAYROLL:PAYROLL.A;1", "QLARIUS:WS1", null, null), "a work set of another product");
    assertFalse(hasRole(null, "DEVELOPER", null, null, "PAYROLL:WS2", null, null));
    assertTrue(hasRole("JOE", "PCMS_CONSULTANT", object("QLARIUS", Product.class), null, null, null, null));

    // The cached answer outlives unassign; asking with capability P is a new question and finds no
    // assignment.
    assertTrue(hasRole("BOB", "TESTER", null, null, null, null, null));
    unassign("BOB");
    assertTrue(hasRole("BOB", "TESTER", null, null, null, null, null), "from the session's cache");
    assertFalse(hasRole("BOB", "TESTER", null, null, null, "P", null));
  }

  @Test
  public void roleForAWholeProduct() throws Exception {
    // This assignment has no part, variant, work set or capability, and it still counts for a
    // product scope.
    sql("INSERT INTO role_assignments (user_name, role, product_id, assign_kind) VALUES ('CAROL', 'MANAGER', 'SHOP', 'R')");
    assertTrue(hasRole("CAROL", "MANAGER", object("SHOP", Product.class), null, null, null, null));
  }

  @Test
  public void roleOnAnItemFromItsLifecycle() throws Exception {
    // The uids tie the rows together: type 200 links the specs 201 and 203, the revisions 202 and
    // 204 point to their specs, and each delegation row joins an item revision uid to a user uid,
    // with the role in attr_1.
    String[] rows = {
      // items HELLO and BYE of a type whose lifecycle's transitions need REVIEWER and $ORIGINATOR
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, lifecycle_id) VALUES (200, 'PAYROLL', 'SRC', 'I', 'LC_SRC')",
      "INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, role) VALUES ('LC_SRC', 'DRAFT', 'REVIEWED', 'REVIEWER')",
      "INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, role) VALUES ('LC_SRC', 'REVIEWED', 'OK', '$ORIGINATOR')",
      "INSERT INTO lifecycle_desc (lifecycle_id) VALUES ('LC_SRC')",
      "INSERT INTO rm_roles (role) VALUES ('REVIEWER')",
      "INSERT INTO rm_roles (role) VALUES ('$ORIGINATOR')",
      "INSERT INTO rm_roles (role) VALUES ('TESTER')",
      "INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (201, 'PAYROLL', 'HELLO', 'A', 200)",
      "INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid, originator) VALUES (202, 201, '1', 200, 'ANN')",
      "INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (203, 'PAYROLL', 'BYE', 'A', 200)",
      "INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid, originator) VALUES (204, 203, '1', 200, 'JOE')",
      // REVIEWER delegated to JOE on HELLO, to ANN on BYE; TESTER to JOE on HELLO, but the lifecycle needs none
      "INSERT INTO users_profile (user_uid, user_name) VALUES (210, 'JOE')",
      "INSERT INTO users_profile (user_uid, user_name) VALUES (211, 'ANN')",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid, rel_class) VALUES (220, 202, 210, 11)",
      "INSERT INTO sysobjrel_attributes (rel_uid, attr_1, attr_4) VALUES (220, 'REVIEWER', 'N')",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid, rel_class) VALUES (221, 204, 211, 11)",
      "INSERT INTO sysobjrel_attributes (rel_uid, attr_1, attr_4) VALUES (221, 'REVIEWER', 'N')",
      "INSERT INTO sysobj_rels (rel_uid, obj_uid, related_uid, rel_class) VALUES (222, 202, 210, 11)",
      "INSERT INTO sysobjrel_attributes (rel_uid, attr_1, attr_4) VALUES (222, 'TESTER', 'N')",
    };
    for (int i = 0; i < rows.length; i++) sql(rows[i]);
    // The item is looked up by its revision uid 202, the HELLO row whose originator is ANN.
    AdmObject hello = object(202, Item.class);
    assertTrue(hasRole("JOE", "REVIEWER", hello, null, null, null, null));
    assertFalse(hasRole("ANN", "REVIEWER", hello, null, null, null, null), "delegated on another item");
    assertFalse(hasRole("JOE", "TESTER", hello, null, null, null, null), "a role the lifecycle does not use");
    // $ORIGINATOR is met through the item row's originator column, not through a delegation: ANN
    // has no delegation on HELLO yet holds it, while JOE does not.
    assertTrue(hasRole("ANN", "$ORIGINATOR", hello, null, null, null, null), "the item's originator");
    assertFalse(hasRole("JOE", "$ORIGINATOR", hello, null, null, null, null));
  }

  @Test
  public void commandsRefuseWithoutThePrivilege() throws Exception {
    // application privileges are held per product: DMSYS holds them in $GENERIC only
    Cmd library = AdmCmd.getCmd("Creatable.Create", Library.class);
    // The command is looked up by class alone and gets its product and id as attributes, so the
    // privilege is checked for PAYROLL.
    library.setAttrValue("-AdmAttrNames.product_name", "PAYROLL");
    library.setAttrValue("-AdmAttrNames.id", "SRC");
    DimNoPrivilegeException e = assertThrows(DimNoPrivilegeException.class, () -> library.execute());
    assertEquals("Error: you do not have the privilege APP_LIBRARYMAN for product PAYROLL.", e.getMessage());
    // Writing a user_privileges row with code 303 for PAYROLL through DBIO is enough for the same
    // command object to succeed on its second execute.
    DBIO grant = new DBIO("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 303, 'PAYROLL')");
    grant.write();
    assertEquals("Operation completed", library.execute().toString());

    // administration privileges are those held in $GENERIC
    sql("DELETE FROM user_privileges WHERE privilege_code = 5 AND product_id = '$GENERIC'");
    // The code 5 row in $GENERIC was deleted just before, so creating a lifecycle is refused, and
    // the message names no product.
    Cmd lifecycle = AdmCmd.getCmd("Creatable.Create", LifeCycle.class);
    lifecycle.setAttrValue("-AdmAttrNames.id", "LC_NEW");
    e = assertThrows(DimNoPrivilegeException.class, () -> lifecycle.execute());
    assertEquals("Error: you do not have the privilege ADMIN_LIFECYCLEMAN.", e.getMessage());
    // A direct read confirms that the refused command wrote no LC_NEW row: read returns false on
    // its first call, and the DBIO is closed afterwards.
    DBIO written = new DBIO("SELECT 1 FROM lifecycle_desc WHERE lifecycle_id = 'LC_NEW'");
    written.readStart();
    assertFalse(written.read());
    written.close();
  }
}
