/*
 * Checks two internal update commands by the single command line each one logs: _internal_uca for
 * an attachment of a request, and _internal_upd for a customer. Values are set on the object
 * first, and the command, bound to that object, turns them into the line that lastCmdLine reads
 * back.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.Attachment;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Customer;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** A request's attachment and a customer updated by command lines */
public class AttachmentAttrsTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("attachmentattrstest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void attachmentDescription() throws Exception {
    // The attachment's id is its file name under the request's id. The line therefore updates
    // PAYROLL_CR_1 and names the file inside /ATTACHMENTS.
    AdmObject attachment = AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("notes.txt", Attachment.class,
      AdmHelperCmd.newAdmBaseId("PAYROLL_CR_1", ChangeDocument.class)));
    attachment.setAttrValue("-AdmAttrNames.description", "Release notes");
    Cmd cmd = AdmCmd.getCmd("_internal_uca", attachment);
    cmd.execute();
    assertEquals("UC PAYROLL_CR_1 /ATTACHMENTS=([FILENAME=notes.txt, DESCRIPTION=\"Release notes\"])", lastCmdLine());

    Cmd other = AdmCmd.getCmd("_internal_uca");
    // _internal_uca refuses a change document as its object as soon as the argument is set, before
    // any execute.
    assertThrows(AttrException.class, () -> other.setAttrValue("-CmdArguments.AdmObject",
      object("PAYROLL_CR_1", ChangeDocument.class)));
  }

  @Test
  public void customerMovedAndRenamed() throws Exception {
    // The id holds name, location and project separated by colons, which the line shows as ACME
    // /LOCATION=LONDON /PROJECT=PAYROLL.
    AdmObject customer = object("ACME:LONDON:PAYROLL", Customer.class);
    customer.setAttrValue("-AdmAttrNames.customer_location", "PARIS");
    customer.setAttrValue("-AdmAttrNames.id", "ACME LTD");
    customer.setAttrValue("-AdmAttrNames.comment", "moved");
    Set names = new HashSet();
    names.add("-AdmAttrNames.customer_location");
    names.add("-AdmAttrNames.id");
    names.add("-AdmAttrNames.comment");
    Cmd cmd = AdmCmd.getCmd("_internal_upd", customer);
    // The three values set above are listed here. The value with a space, ACME LTD, is quoted in
    // the line, while PARIS is not.
    cmd.setAttrValue("-CmdArguments.attributeNames", names);
    cmd.execute();
    // the record by its current values, the changes as NEW_ qualifiers
    assertEquals("UCU ACME /LOCATION=LONDON /PROJECT=PAYROLL /COMMENT=moved /NEW_LOCATION=PARIS /NEW_NAME=\"ACME LTD\"", lastCmdLine());
  }
}
