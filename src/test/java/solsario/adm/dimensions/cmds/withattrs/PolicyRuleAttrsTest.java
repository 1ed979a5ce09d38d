/*
 * Checks the command lines for preservation policies, their rules for each item type, and mail
 * notification rules. A rule is updated by the command fetched for the PreservationRule class.
 * That command is given the policy as its object and the type and rule as command attributes, and
 * it refuses a rule object. The result for the mail rule carries the base id of the rule.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.objects.MailNotificationRule;
import solsario.adm.dimensions.objects.PreservationPolicy;
import solsario.adm.dimensions.objects.PreservationRule;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** Preservation policies and rules, and mail notification rules, updated by command lines */
public class PolicyRuleAttrsTest {
  static TestSession session;

  @BeforeAll
  static void open() throws Exception { session = TestSession.open("policyruletest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Cleared before each test so both lists compare in full.
   */
  @BeforeEach
  void clearLines() { session.getCmdLines().clear(); }

  @Test
  public void preservationPolicyAndRule() throws Exception {
    AdmObject policy = new PreservationPolicy("KEEP", "PAYROLL");
    policy.setAttrValue("-AdmAttrNames.default_rule", "LATEST");
    policy.setAttrValue("-AdmAttrNames.description", "Keep releases");
    // Its line is the first of the two checked below.
    AdmCmd.getCmd("WithBody.Update", policy).execute();

    // the rule of one item type in a policy: the command for rules, given the policy
    Cmd cmd = AdmCmd.getCmd("WithBody.Update", PreservationRule.class);
    cmd.setAttrValue("-CmdArguments.AdmObject", policy);
    cmd.setAttrValue("-AdmAttrNames.type_name", "SRC");
    cmd.setAttrValue("-AdmAttrNames.preservation_rule", "ALL");
    cmd.execute();
    // The policy is named PAYROLL:KEEP in quotes and each line ends in /UPDATE; SRC and ALL become
    // /ITEM_TYPE and /RULE.
    assertEquals(Arrays.asList(new String[] {"DPRP \"PAYROLL:KEEP\" /DEFAULT_RULE=LATEST /DESCRIPTION=\"Keep releases\" /UPDATE",
        "DPRP \"PAYROLL:KEEP\" /ITEM_TYPE=SRC /RULE=ALL /UPDATE"}), session.getCmdLines());

    AdmObject rule = object(80, PreservationRule.class);
    // The refusal comes when the object is set, before any execute.
    assertThrows(AttrException.class, () -> cmd.setAttrValue("-CmdArguments.AdmObject", rule), "a rule is set through its policy");
  }

  @Test
  public void mailNotificationRule() throws Exception {
    AdmObject rule = object("BUILT", MailNotificationRule.class);
    rule.setAttrValue("-AdmAttrNames.notif_display_text", "Build done");
    // The value n is expected as /NOPRIVATE.
    rule.setAttrValue("-AdmAttrNames.notif_private", "n");
    rule.setAttrValue("-AdmAttrNames.notif_poststatus", "BUILT");
    Cmd cmd = AdmCmd.getCmd("WithBody.Update", rule);
    cmd.setAttrValue("-AdmAttrNames.id", "BUILT");
    AdmResult result = (AdmResult)cmd.execute();
    // Compared exactly, spaces around = included.
    assertEquals(Arrays.asList(new String[] {"UMNR BUILT /DISPLAY_TEXT = \"Build done\" /NOPRIVATE  /POST_STATUS = BUILT"}),
                 session.getCmdLines());
    // The user data of the result is expected to equal the base id of the rule.
    assertEquals(rule.getAdmBaseId(), result.getUserData());
  }
}
