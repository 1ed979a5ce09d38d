/*
 * Tests updating valid sets through the WithAttrs.Update command, using the update, remove or
 * replace flags for the value rows, then queries them back. open() seeds set 50 COLOURS with two
 * two-column rows, an empty set 51 SIZES, set 53 TAKEN, and privilege 311 on PAYROLL for DMSYS.
 * Values are passed as three parallel lists, holding the display orders and the two columns, which
 * setValues fills. Results are checked with the SQL helpers rows and values, and by reading the
 * attributes of a fresh object.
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
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Validset;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/** Valid sets updated by alias (header and values) and read back */
public class ValidsetAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("validsetattrstest");
    // Privilege 311 is granted only for PAYROLL, which the last check relies on.
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 311, 'PAYROLL')");
    sql("INSERT INTO valid_set_defs (vs_uid, product_id, vs_name, no_cols) VALUES (50, 'PAYROLL', 'COLOURS', 2)");
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (50, 1, 'red', 'R')");
    sql("INSERT INTO valid_set_values (vs_uid, display_order, col1, col2) VALUES (50, 2, 'green', 'G')");
    sql("INSERT INTO valid_set_defs (vs_uid, product_id, vs_name, no_cols) VALUES (51, 'PAYROLL', 'SIZES', 2)");
    // TAKEN exists only so that renaming SIZES to it clashes.
    sql("INSERT INTO valid_set_defs (vs_uid, product_id, vs_name, no_cols) VALUES (53, 'PAYROLL', 'TAKEN', 1)");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Joins each row as "order:col1:col2" in display order; the tests expect them space-separated,
   * as in "1:red:R 2:green:G".
   */
  static String values(long vsUid) throws AdmException {
    return rows("SELECT display_order || ':' || col1 || ':' || col2 FROM valid_set_values WHERE vs_uid=" + vsUid + " ORDER BY display_order");
  }

  static AdmObject validset(String spec, long uid) throws AdmException {
    // The id carries both the spec and the uid.
    return AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId(spec, Validset.class, null, new AdmUid(uid, Validset.class)));
  }

  /**
   * Only the listed names are sent, and the caller sets the update, remove or replace flag before
   * execute.
   */
  static Cmd command(AdmObject vs, String[] attrNames) throws AdmException {
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", vs);
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(attrNames));
    return cmd;
  }

  /**
   * A null column array leaves that column's attribute null instead of an empty list.
   */
  static void setValues(AdmObject vs, Object[] orders, String[] col1, String[] col2) throws AdmException {
    vs.setAttrValue("-AdmAttrNames.validset_display_order", Arrays.asList(orders));
    vs.setAttrValue("-AdmAttrNames.validset_column1_values", col1 == null ? null : Arrays.asList(col1));
    vs.setAttrValue("-AdmAttrNames.validset_column2_values", col2 == null ? null : Arrays.asList(col2));
  }

  /**
   * The three parallel lists that describe value rows, with the display orders at index 0.
   */
  static final String[] VALUES = {"-AdmAttrNames.validset_display_order", "-AdmAttrNames.validset_column1_values",
    "-AdmAttrNames.validset_column2_values"};

  @Test
  public void renamedValuesUpdatedAddedRemovedAndRead() throws Exception {
    AdmObject vs = validset("PAYROLL:COLOURS", 50);
    vs.setAttrValue("-AdmAttrNames.validset_name", "SHADES");
    vs.setAttrValue("-AdmAttrNames.description", "Shades");
    // Order 2 exists (green) and is overwritten with lime/L; order 3 is new and gets blue/B.
    setValues(vs, new Object[] {Integer.valueOf(2), Integer.valueOf(3)}, new String[] {"lime", "blue"}, new String[] {"L", "B"});
    Cmd cmd = command(vs, new String[] {"-AdmAttrNames.validset_name", "-AdmAttrNames.description",
      VALUES[0], VALUES[1], VALUES[2]});
    // With update set, rows whose order exists are changed and the others are added, as the result
    // below shows.
    cmd.setAttrValue("-CmdArguments.update", Boolean.TRUE);
    cmd.execute();
    assertEquals("SHADES Shades", rows("SELECT vs_name || ' ' || description FROM valid_set_defs WHERE vs_uid=50"));
    assertEquals("1:red:R 2:lime:L 3:blue:B", values(50));
    // The object's own spec also takes the new name.
    assertEquals("PAYROLL:SHADES", vs.getAdmSpec().getSpec());

    // remove, then replace, numbered anew each time
    setValues(vs, new Object[] {Integer.valueOf(1)}, null, null);
    cmd = command(vs, new String[] {VALUES[0]});
    cmd.setAttrValue("-CmdArguments.remove", Boolean.TRUE);
    cmd.execute();
    // Removing order 1 drops red and renumbers lime and blue to 1 and 2.
    assertEquals("1:lime:L 2:blue:B", values(50));
    setValues(vs, new Object[] {Integer.valueOf(2)}, new String[] {"navy"}, new String[] {"N"});
    cmd = command(vs, VALUES);
    // Replace overwrites row 2 (blue/B) with navy/N, and row 1 stays.
    cmd.setAttrValue("-CmdArguments.replace", Boolean.TRUE);
    cmd.execute();
    assertEquals("1:lime:L 2:navy:N", values(50));

    // The set is read under its new name, with the same uid.
    AdmObject read = validset("PAYROLL:SHADES", 50);
    Cmd query = AdmCmd.getCmd("WithAttrs.Query", read);
    query.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {VALUES[0], VALUES[1], "-AdmAttrNames.validset_num_cols"}));
    query.execute();
    // Display orders come back as Integers, column values as strings, and num_cols as the column
    // count 2.
    assertEquals(Arrays.asList(new Object[] {Integer.valueOf(1), Integer.valueOf(2)}), read.getAttrValue(VALUES[0]));
    assertEquals(Arrays.asList(new String[] {"lime", "navy"}), read.getAttrValue(VALUES[1]));
    assertEquals(Integer.valueOf(2), read.getAttrValue("-AdmAttrNames.validset_num_cols"));

    AdmObject empty = validset("PAYROLL:SIZES", 51);
    // A set with no rows still yields an empty list, not null.
    AdmHelperCmd.getAttributeValues(empty, Arrays.asList(VALUES));
    assertEquals(0, ((List)empty.getAttrValue(VALUES[1])).size());
  }

  @Test
  public void checks() throws Exception {
    AdmObject vs = validset("PAYROLL:SIZES", 51);
    // Column 2 is left null.
    setValues(vs, new Object[] {Integer.valueOf(1)}, new String[] {"S"}, null);
    // Listing column 1 without the display orders is refused.
    assertThrows(DimInvalidAttributeException.class, () -> command(vs, new String[] {VALUES[1]}).execute(), "values without display orders");
    // Display orders without any column values are refused too.
    assertThrows(DimInvalidAttributeException.class, () -> command(vs, new String[] {VALUES[0]}).execute(), "display orders without values");
    vs.setAttrValue("-AdmAttrNames.validset_num_cols", Integer.valueOf(9));
    // A column count of 9 is refused.
    assertThrows(DimInvalidAttributeException.class, () -> command(vs, new String[] {"-AdmAttrNames.validset_num_cols"}).execute());
    vs.setAttrValue("-AdmAttrNames.validset_name", "TAKEN");
    // Set 53 already has this name.
    assertThrows(DimAlreadyExistsException.class, () -> command(vs, new String[] {"-AdmAttrNames.validset_name"}).execute());

    // fewer columns than an attribute maps to
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, vs_uid, lov_column) VALUES (41, 4, 51, 2)");
    vs.setAttrValue("-AdmAttrNames.validset_num_cols", Integer.valueOf(1));
    assertThrows(DimInUseException.class, () -> command(vs, new String[] {"-AdmAttrNames.validset_num_cols"}).execute());

    // Product OTHER has no privilege 311, and uid 52 matches no seeded set.
    AdmObject other = validset("OTHER:SIZES", 52);
    other.setAttrValue("-AdmAttrNames.description", "x");
    assertThrows(DimNoPrivilegeException.class, () -> command(other, new String[] {"-AdmAttrNames.description"}).execute());
  }
}
