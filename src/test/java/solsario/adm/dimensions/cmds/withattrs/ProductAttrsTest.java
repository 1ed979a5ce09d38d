/*
 * Checks updates of products, formats and libraries by reading the changed rows back. DMSYS holds
 * privileges in PAYROLL only, so the same description change is refused for OTHER. An empty MIME
 * type for format TEXT is expected to become application/octet-stream while its other attributes
 * stay. A new library path for type SRC is expected to leave the node, protection and flags of
 * that row as they were.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.Format;
import solsario.adm.dimensions.objects.Library;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Products, formats and libraries updated */
public class ProductAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("productattrstest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id, description) VALUES (70, 'PAYROLL', 'Payroll')");
    sql("INSERT INTO product_catalogue (obj_uid, product_id, description) VALUES (71, 'OTHER', 'Other')");
    // Privileges 301 and 303 are granted in PAYROLL only; OTHER has none.
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 301, 'PAYROLL')");
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 303, 'PAYROLL')");
    // Format TEXT is uid 72, and its attribute row holds ASCII, MIME type text/plain and 0.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, description) VALUES (72, 57, 'TEXT', 'Text')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2, attr_3) VALUES (72, 1, 'ASCII', 'text/plain', '0')");
    // Item type SRC, uid 73, with library settings that the library test checks are kept.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, library, node_name, lib_protection, delta_lib, default_lib)"
      + " VALUES (73, 'PAYROLL', 'SRC', 'I', '/lib/src', 'LOCALHOST', '0600', 'Y', 'N')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Reads the first row of the query as strings, columns 1 up to columns; any further rows are
   * ignored.
   */
  static List row(String sql, int columns) throws Exception {
    DBIO q = new DBIO(sql);
    q.readStart();
    List ret = new Vector();
    // One read moves to the first row before the columns are fetched.
    q.read();
    for (int i = 1; i <= columns; i++) {
      ret.add(q.getString(i));
    }
    return ret;
  }

  @Test
  public void productDescription() throws Exception {
    AdmObject payroll = object("PAYROLL", Product.class);
    payroll.setAttrValue("-AdmAttrNames.description", "Payroll system");
    update(payroll, "-AdmAttrNames.description");
    // Read back through a freshly fetched product, so the value does not come from the object
    // changed above.
    assertEquals("Payroll system", AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("PAYROLL", Product.class),
      "-AdmAttrNames.description").getAttrValue("-AdmAttrNames.description"));

    AdmObject other = object("OTHER", Product.class);
    other.setAttrValue("-AdmAttrNames.description", "x");
    assertThrows(DimNoPrivilegeException.class, () -> update(other, "-AdmAttrNames.description"), "no APP_UPDATE in OTHER");
  }

  @Test
  public void formatThroughCreate() throws Exception {
    AdmObject text = object("TEXT", Format.class);
    text.setAttrValue("-AdmAttrNames.description", "Plain text");
    text.setAttrValue("-AdmAttrNames.mime_type", "");
    update(text, Arrays.asList(new Object[] {"-AdmAttrNames.description", "-AdmAttrNames.mime_type"}));
    assertEquals(Arrays.asList(new Object[] {"Plain text"}), row("SELECT description FROM cpl_catalogue WHERE obj_uid = 72", 1));
    // attr_2 goes from text/plain to the default application/octet-stream, while ASCII and 0 are
    // unchanged.
    assertEquals(Arrays.asList(new Object[] {"ASCII", "application/octet-stream", "0"}),
      row("SELECT attr_1, attr_2, attr_3 FROM cpl_attributes WHERE obj_uid = 72", 3), "empty MIME type: the default; others kept");

    AdmObject none = object("NONE", Format.class);
    none.setAttrValue("-AdmAttrNames.description", "x");
    // No format NONE exists in cpl_catalogue.
    assertThrows(DimNotExistsException.class, () -> update(none, "-AdmAttrNames.description"));
  }

  @Test
  public void libraryThroughCreate() throws Exception {
    AdmObject lib = object("PAYROLL:SRC", Library.class);
    lib.setAttrValue("-AdmAttrNames.library_path", "/lib/payroll");
    update(lib, "-AdmAttrNames.library_path");
    // /lib/src becomes /lib/payroll, while LOCALHOST, 0600, Y and N are unchanged.
    assertEquals(Arrays.asList(new Object[] {"/lib/payroll", "LOCALHOST", "0600", "Y", "N"}),
      row("SELECT library, node_name, lib_protection, delta_lib, default_lib FROM obj_types WHERE type_uid = 73", 5));
  }
}
