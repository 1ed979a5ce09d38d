/*
 * Exercises updates of lifecycles, their states, transitions and stages, and checks each one by
 * reading the database back. The fixture gives lifecycle LC_SRC one transition, DRAFT to REVIEW,
 * held by role AUTHOR. It binds stage 600 (DEV, alias D) to state DRAFT and provides image 500.
 * Transition roles are added, flagged, replaced and removed through a WithAttrs.Update command
 * carrying the update, replace or remove flag. Without the lifecycle manager privilege, updates of
 * a lifecycle, a state and a transition are each refused. All tests share one database, so rows
 * changed by one test stay for the others.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.AuthPointInfoRequiredException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimLcInconsistentLifecycleException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.LifeCycle;
import solsario.adm.dimensions.objects.LifeCycleState;
import solsario.adm.dimensions.objects.LifeCycleStateTransition;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.Stage;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/** Lifecycles, their states, transitions and stages updated by alias and read back */
public class LifecycleAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    // The session is not kept, because these tests check tables rather than command lines.
    TestSession.open("lifecycleattrstest");
    sql("INSERT INTO lifecycle_desc (lifecycle_id, description) VALUES ('LC_SRC', 'old')");
    // Image uid 500 is the only image the fixture provides; uid 501 is rejected later.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (500, 70, 'IMAGE')");
    sql("INSERT INTO stage_catalogue (stage_uid, obj_id, stage_alias) VALUES (600, 'DEV', 'D')");
    // Binds state DRAFT to stage 600 with auto_build N; REVIEW gets no such row, which the
    // stageless-state check relies on.
    sql("INSERT INTO stage_lifecycles (lifecycle_id, status, stage_uid, auto_build) VALUES ('LC_SRC', 'DRAFT', 600, 'N')");
    // The single role row of the DRAFT to REVIEW transition: AUTHOR, with norm_lc Y and no bypass
    // flag, which the role tests build on.
    sql("INSERT INTO life_cycles (lifecycle_id, doc_status, next_doc_status, norm_lc, role) VALUES ('LC_SRC', 'DRAFT', 'REVIEW', 'Y', 'AUTHOR')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * A new object on each call, so attribute values set in one test never carry into another.
   */
  static LifeCycle lifecycle() throws AdmException { return new LifeCycle("LC_SRC"); }

  @Test
  public void lifecycleDescriptionAndImage() throws Exception {
    LifeCycle lc = lifecycle();
    lc.setAttrValue("-AdmAttrNames.description", "  Source lifecycle ");
    lc.setAttrValue("-AdmAttrNames.lifecycle_image_uid", Long.valueOf(500));
    update(lc, Arrays.asList(new String[] {"-AdmAttrNames.description", "-AdmAttrNames.lifecycle_image_uid"}));
    // The leading and trailing spaces are expected to be trimmed, the image uid stored as 500 and
    // DMSYS recorded as the user.
    assertEquals("Source lifecycle 500 DMSYS", rows("SELECT description || ' ' || image_uid || ' ' || user_name FROM lifecycle_desc WHERE lifecycle_id='LC_SRC'"));

    lc.setAttrValue("-AdmAttrNames.lifecycle_image_uid", Long.valueOf(501));
    assertThrows(DimInvalidAttributeException.class, () -> update(lc, "-AdmAttrNames.lifecycle_image_uid"), "no such image");
    // A char array starts as 241 NUL characters, each replaced by 'x', giving a 241-character
    // description that is expected to be refused.
    lc.setAttrValue("-AdmAttrNames.description", new String(new char[241]).replace('\0', 'x'));
    assertThrows(DimInvalidAttributeException.class, () -> update(lc, "-AdmAttrNames.description"));
    // Neither failed update touched the row: the description is still the trimmed one stored
    // above.
    assertEquals("Source lifecycle", rows("SELECT description FROM lifecycle_desc WHERE lifecycle_id='LC_SRC'"));
  }

  @Test
  public void stateAutoBuildSensitivityAndStage() throws Exception {
    LifeCycleState state = new LifeCycleState("DRAFT", lifecycle());
    state.setAttrValue("-AdmAttrNames.auto_build", Boolean.TRUE);
    update(state, "-AdmAttrNames.auto_build");
    // Boolean TRUE is stored as 'Y' in the stage_lifecycles row of the state.
    assertEquals("Y", rows("SELECT auto_build FROM stage_lifecycles WHERE lifecycle_id='LC_SRC' AND status='DRAFT'"));

    // making a state sensitive needs the password
    state.setAttrValue("-AdmAttrNames.sensitive", Boolean.TRUE);
    assertThrows(AuthPointInfoRequiredException.class, () -> update(state, "-AdmAttrNames.sensitive"));
    // Built by hand so the password can go in -CmdArguments.auth_point_info; attributeNames is
    // given here as a single name, not a list.
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", state);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.sensitive");
    cmd.setAttrValue("-CmdArguments.auth_point_info", new PasswordAuthPointInfo("secret"));
    cmd.execute();
    // Sensitivity is stored in lc_state_info, not in stage_lifecycles.
    assertEquals("Y", rows("SELECT sensitive FROM lc_state_info WHERE lifecycle_id='LC_SRC' AND status='DRAFT'"));

    // A fresh object, so the values checked come from the query and not from the values set above.
    LifeCycleState read = new LifeCycleState("DRAFT", lifecycle());
    query(read, Arrays.asList(new String[] {"-AdmAttrNames.auto_build", "-AdmAttrNames.stage_obj", "-AdmAttrNames.sensitive"}));
    assertEquals(Boolean.TRUE, read.getAttrValue("-AdmAttrNames.auto_build"));
    assertEquals(Boolean.TRUE, read.getAttrValue("-AdmAttrNames.sensitive"));
    // stage_obj resolves to the stage bound to DRAFT in stage_lifecycles, uid 600.
    assertEquals(600, ((Stage)read.getAttrValue("-AdmAttrNames.stage_obj")).getUid());
    // the lifecycle of a state is the spec of its scope
    LifeCycleState ofLifecycle = new LifeCycleState("DRAFT", lifecycle());
    query(ofLifecycle, "-AdmAttrNames.lifecycle_id");
    assertEquals("LC_SRC", ofLifecycle.getAttrValue("-AdmAttrNames.lifecycle_id"));

    // a state of no stage
    LifeCycleState review = new LifeCycleState("REVIEW", lifecycle());
    review.setAttrValue("-AdmAttrNames.auto_build", Boolean.TRUE);
    // REVIEW has no stage_lifecycles row, so it has no auto_build to update.
    assertThrows(DimNotExistsException.class, () -> update(review, "-AdmAttrNames.auto_build"));
  }

  @Test
  public void stageDescriptionAndAlias() throws Exception {
    // a state of the global stage lifecycle is its stage: an empty description is named after it
    LifeCycleState dev = new LifeCycleState("DEV", lifecycle());
    dev.setAttrValue("-AdmAttrNames.description", "");
    update(dev, "-AdmAttrNames.description");
    LifeCycleState read = new LifeCycleState("DEV", lifecycle());
    query(read, Arrays.asList(new String[] {"-AdmAttrNames.description", "-AdmAttrNames.stage_alias"}));
    // Worked through: stage DEV with an empty description reads back as 'DEV stage', and the alias
    // D from the fixture is untouched.
    assertEquals("DEV stage", read.getAttrValue("-AdmAttrNames.description"));
    assertEquals("D", read.getAttrValue("-AdmAttrNames.stage_alias"));

    // Id DEV and uid 600 match the stage_catalogue fixture row.
    Stage stage = (Stage)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("DEV", Stage.class, null, new AdmUid(600, Stage.class)));
    stage.setAttrValue("-AdmAttrNames.description", "Development");
    stage.setAttrValue("-AdmAttrNames.stage_alias", " DEVL ");
    Cmd cmd = AdmCmd.getCmd("WithBody.Update", stage);
    // WithBody.Update on a stage is expected to resolve to UpdateAttrsStagesCmd.
    assertEquals(UpdateAttrsStagesCmd.class, cmd.getClass());
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {"-AdmAttrNames.description", "-AdmAttrNames.stage_alias"}));
    cmd.execute();
    // The stage row is expected to hold description Development, alias DEV for the input ' DEVL ',
    // and user DMSYS.
    assertEquals("Development DEV DMSYS", rows("SELECT description || ' ' || stage_alias || ' ' || user_name FROM stage_catalogue WHERE stage_uid=600"));

    // The same command runs again with a single name, and a blank alias is refused.
    stage.setAttrValue("-AdmAttrNames.stage_alias", " ");
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.stage_alias");
    assertThrows(DimInvalidAttributeException.class, () -> cmd.execute(), "a blank alias");
    // Uid 601 has no stage_catalogue row; the command is pointed at it through
    // -CmdArguments.AdmObject and should report that it does not exist.
    Stage none = (Stage)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("QA", Stage.class, null, new AdmUid(601, Stage.class)));
    none.setAttrValue("-AdmAttrNames.description", "Quality");
    cmd.setAttrValue("-CmdArguments.AdmObject", none);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.description");
    assertThrows(DimNotExistsException.class, () -> cmd.execute());
  }

  /**
   * A transition is named 'from:to' within the base id of the lifecycle; lower-case names are
   * expected to find the same DRAFT to REVIEW row.
   */
  static LifeCycleStateTransition transition(String from, String to) throws AdmException {
    return (LifeCycleStateTransition)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(from + ":" + to,
      LifeCycleStateTransition.class, lifecycle().getAdmBaseId()));
  }

  /**
   * A role with one flag attribute set to TRUE, or with no flag when flag is null.
   */
  static RoleDefinition role(String id, String flag) throws AdmException {
    RoleDefinition ret = new RoleDefinition(id);
    if (flag != null) ret.setAttrValue(flag, Boolean.TRUE);
    return ret;
  }

  /** Updates the transition's roles with the flag (update, remove, replace) set */
  static Object updateRoles(LifeCycleStateTransition trans, String flag, Object[] roles) throws Exception {
    // A null roles array clears the attribute, and a null flag runs a plain add.
    trans.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", roles == null ? null : Arrays.asList(roles));
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", trans);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.lcstatetrans_auth_roles");
    if (flag != null) cmd.setAttrValue(flag, Boolean.TRUE);
    return cmd.execute();
  }

  /**
   * Rows of the DRAFT to REVIEW transition in role order, each given as role, norm_lc and bypass
   * flag, with '-' where there is no flag.
   */
  static String roles() throws AdmException {
    return rows("SELECT role || ' ' || norm_lc || ' ' || NVL(bypass_flag, '-') FROM life_cycles"
      + " WHERE lifecycle_id='LC_SRC' AND doc_status='DRAFT' AND next_doc_status='REVIEW' ORDER BY role");
  }

  @Test
  public void transitionRolesAddedReplacedRemovedAndRead() throws Exception {
    LifeCycleStateTransition trans = transition("draft", "review");
    trans.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", Arrays.asList(new Object[] {role("REVIEWER", "-AdmAttrNames.lcstatetrans_is_optional")}));
    update(trans, "-AdmAttrNames.lcstatetrans_auth_roles");
    // REVIEWER, marked optional, is expected to get bypass flag B, next to the untouched AUTHOR
    // row.
    assertEquals("AUTHOR Y - REVIEWER Y B", roles());

    LifeCycleStateTransition read = transition("DRAFT", "REVIEW");
    // Read back through a fresh object: two roles with REVIEWER at index 1, and norm_lc Y read as
    // is_norm TRUE.
    query(read, Arrays.asList(new String[] {"-AdmAttrNames.lcstatetrans_auth_roles", "-AdmAttrNames.lcstatetrans_is_norm"}));
    List authRoles = (List)read.getAttrValue("-AdmAttrNames.lcstatetrans_auth_roles");
    assertEquals(2, authRoles.size());
    assertEquals(Boolean.TRUE, read.getAttrValue("-AdmAttrNames.lcstatetrans_is_norm"));
    RoleDefinition readReviewer = (RoleDefinition)authRoles.get(1);
    assertEquals("REVIEWER", readReviewer.getId());
    assertEquals(Boolean.TRUE, readReviewer.getAttrValue("-AdmAttrNames.lcstatetrans_is_optional"));
    // A flag that was not set reads back as FALSE, not null.
    assertEquals(Boolean.FALSE, readReviewer.getAttrValue("-AdmAttrNames.lcstatetrans_is_pending"));

    // a role assigned already: an error, unless its flags are updated
    Object[] pendingAuthor = {role("AUTHOR", "-AdmAttrNames.lcstatetrans_is_pending")};
    // AUTHOR already holds the transition, so a plain add fails with DimAlreadyExistsException as
    // its cause.
    AdmException e = assertThrows(AdmException.class, () -> updateRoles(trans, null, pendingAuthor));
    assertTrue(e.getCause() instanceof DimAlreadyExistsException, e.toString());
    // With the update flag the same call succeeds, and pending shows as bypass flag C.
    updateRoles(trans, "-CmdArguments.update", pendingAuthor);
    assertEquals("AUTHOR Y C REVIEWER Y B", roles());

    // Replace drops every earlier role and leaves LEADER alone, with no flags.
    updateRoles(trans, "-CmdArguments.replace", new Object[] {role("LEADER", null)});
    assertEquals("LEADER Y -", roles());
    // the last role is not removed: the whole change is rolled back
    e = assertThrows(AdmException.class, () -> updateRoles(trans, "-CmdArguments.remove", new Object[] {role("LEADER", null)}));
    assertTrue(e.getCause() instanceof DimLcInconsistentLifecycleException, e.toString());
    assertEquals("LEADER Y -", roles());
  }

  @Test
  public void transitionChecks() throws Exception {
    // No DRAFT to CLOSED row exists in life_cycles.
    assertThrows(DimInvalidAttributeException.class, () -> updateRoles(transition("DRAFT", "CLOSED"), null, new Object[] {role("LEADER", null)}), "no such transition");
    // An empty role list is refused.
    assertThrows(DimInvalidAttributeException.class, () -> updateRoles(transition("DRAFT", "REVIEW"), null, new Object[0]), "no roles");
    LifeCycleStateTransition trans = transition("DRAFT", "REVIEW");
    trans.setAttrValue("-AdmAttrNames.lcstatetrans_auth_roles", Arrays.asList(new Object[] {role("LEADER", null)}));
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", trans);
    cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.lcstatetrans_auth_roles");
    // Remove and replace set together are refused.
    cmd.setAttrValue("-CmdArguments.remove", Boolean.TRUE);
    cmd.setAttrValue("-CmdArguments.replace", Boolean.TRUE);
    assertThrows(DimInvalidAttributeException.class, () -> cmd.execute(), "remove and replace");
  }

  @Test
  public void lifecycleManagerOnly() throws Exception {
    // Privilege 5 is removed for this test only; the finally block puts back the row for DMSYS in
    // $GENERIC, so the other tests sharing the database keep it.
    sql("DELETE FROM user_privileges WHERE privilege_code=5");
    try {
      LifeCycle lc = lifecycle();
      lc.setAttrValue("-AdmAttrNames.description", "any");
      // Lifecycle, state and transition updates are each expected to be refused without it.
      assertThrows(DimNoPrivilegeException.class, () -> update(lc, "-AdmAttrNames.description"));
      LifeCycleState state = new LifeCycleState("DRAFT", lifecycle());
      state.setAttrValue("-AdmAttrNames.auto_build", Boolean.FALSE);
      assertThrows(DimNoPrivilegeException.class, () -> update(state, "-AdmAttrNames.auto_build"));
      assertThrows(DimNoPrivilegeException.class, () -> updateRoles(transition("DRAFT", "REVIEW"), null, new Object[] {role("QA", null)}));
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 5, '$GENERIC')");
    }
  }
}
