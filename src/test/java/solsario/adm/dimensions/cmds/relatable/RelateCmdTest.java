/*
 * Checks the relate commands that join a browse template to a type and change documents to a user
 * list, and that remove those joins again. Each call goes through relate, which picks the command
 * by alias, sets the object argument, the parent and the remove flag, and returns what execute
 * gives. The tests read the join tables back through rows. Mismatched or missing objects are
 * refused with exceptions, while problems with single requests in a list come back as warnings in
 * the result text.
 */
package solsario.adm.dimensions.cmds.relatable;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.BrowseTemplate;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.UserList;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Browse templates related to types, requests to request lists */
public class RelateCmdTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("relatetest");
    // Template 111 and request 132 have no rows, so the tests can check the messages for missing
    // objects.
    String[] rows = {
      "INSERT INTO product_catalogue (obj_uid, product_id) VALUES (50, 'PAYROLL')",
      "INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 305, 'PAYROLL')",
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (100, 'PAYROLL', 'SRC', 'I')",
      "INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (101, 'PAYROLL', 'CR', 'C')",
      // a browse template of items
      "INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id, revision) VALUES (110, 43, 'TPL', 'PAYROLL', '1')",
      "INSERT INTO user_lists (list_uid, list_id, user_name) VALUES (120, 'MINE', 'DMSYS')",
      "INSERT INTO cm_catalogue (ch_uid, ch_doc_id, type_uid) VALUES (130, 'PAYROLL_CR_1', 101)",
      "INSERT INTO cm_catalogue (ch_uid, ch_doc_id, type_uid) VALUES (131, 'PAYROLL_CR_2', 101)",
    };
    for (int i = 0; i < rows.length; i++) sql(rows[i]);
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * objArg names the argument that takes obj, because one command takes a single object and the
   * other takes a list. remove false adds the relation and true removes it.
   */
  static Object relate(String alias, String objArg, Object obj, Object parent, boolean remove) throws Exception {
    Cmd cmd = AdmCmd.getCmd(alias);
    cmd.setAttrValue(objArg, obj);
    cmd.setAttrValue("-CmdArguments.AdmParentObject", parent);
    cmd.setAttrValue("-CmdArguments.remove", Boolean.valueOf(remove));
    return cmd.execute();
  }

  @Test
  public void browseTemplateRelatedToTypeAndBack() throws Exception {
    AdmObject template = object(110, "PAYROLL:TPL-solsario.adm.dimensions.objects.Item;1", BrowseTemplate.class);
    AdmObject type = object(100, "PAYROLL:SRC-solsario.adm.dimensions.objects.Item", Type.class);
    String alias = "RelateBrowseTemplateToTypeCmd";
    // One cpl_rels row joins type 100 to template 110, with rel_class 43, the template's
    // obj_class.
    assertEquals("Operation completed", relate(alias, "-CmdArguments.AdmObject", template, type, false).toString());
    assertEquals("100 110 43", rows("SELECT obj_uid || ' ' || related_uid || ' ' || rel_class FROM cpl_rels"));
    relate(alias, "-CmdArguments.AdmObject", template, type, true);
    // Removing deletes that row and leaves the table empty.
    assertEquals("", rows("SELECT obj_uid FROM cpl_rels"));

    AdmObject requestType = object(101, "PAYROLL:CR-solsario.adm.dimensions.objects.ChangeDocument", Type.class);
    // Type 101 is of change documents while the template is of items, so the relate is refused.
    Exception e = assertThrows(DimInvalidAttributeException.class, () -> relate(alias, "-CmdArguments.AdmObject", template, requestType, false));
    assertTrue(e.getMessage().endsWith("must have the same object class"), e.getMessage());
    AdmObject noTemplate = object(111, "PAYROLL:TPL-solsario.adm.dimensions.objects.Item;2", BrowseTemplate.class);
    // TPL has no revision 2 in cpl_catalogue, and the message names the template revision and the
    // product.
    e = assertThrows(DimBaseException.class, () -> relate(alias, "-CmdArguments.AdmObject", noTemplate, type, false));
    assertEquals("Error: Template Revision TPL;2 does not exist in product PAYROLL", e.getMessage());
  }

  @Test
  public void requestsAddedToAListAndRemoved() throws Exception {
    AdmObject list = object(120, "DMSYS:MINE", UserList.class);
    List requests = Arrays.asList(new Object[] {object(130, "PAYROLL_CR_1", ChangeDocument.class),
      object(131, "PAYROLL_CR_2", ChangeDocument.class), object(132, "PAYROLL_CR_3", ChangeDocument.class)});
    String alias = "RelateChangeDocumentToUserListCmd";
    // Requests 130 and 131 are added. 132 has no row, so it becomes a warning after "Operation
    // completed" instead of failing the whole call.
    assertEquals("Operation completed \nWarning: Request \"PAYROLL_CR_3\" does not exist.",
      relate(alias, "-CmdArguments.AdmObjectList", requests, list, false).toString());
    assertEquals("120 130 120 131", rows("SELECT list_uid || ' ' || obj_uid FROM user_list_members ORDER BY obj_uid"));
    // Adding an existing member again is also only a warning.
    assertEquals("Operation completed \nWarning: Request \"PAYROLL_CR_1\" already exists in request list \"DMSYS:MINE\".",
      relate(alias, "-CmdArguments.AdmObjectList", requests.subList(0, 1), list, false).toString());

    // Removing 130 leaves 131, and removing 130 a second time warns that it is not in the list.
    relate(alias, "-CmdArguments.AdmObjectList", requests.subList(0, 1), list, true);
    assertEquals("120 131", rows("SELECT list_uid || ' ' || obj_uid FROM user_list_members"));
    String warning = relate(alias, "-CmdArguments.AdmObjectList", requests.subList(0, 1), list, true).toString();
    assertTrue(warning.endsWith("Request \"PAYROLL_CR_1\" does not exist in request list \"DMSYS:MINE\"."), warning);
  }
}
