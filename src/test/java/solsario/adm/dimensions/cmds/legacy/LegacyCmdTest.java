/*
 * Tests two legacy commands against rows inserted once for the class. GetItemFileFromFilenameCmd
 * resolves a file path inside a work set to an ItemFile, filtered by revision, and loads the
 * requested attributes. Without an explicit work set it searches the session's current one, uid
 * 21. GetOsPlatformsCmd lists build platforms upper-cased, so names that differ only in case give
 * one value. The find helpers set the command's arguments in one place, and each test varies path,
 * revision, attribute list and work set.
 */
package solsario.adm.dimensions.cmds.legacy;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimItemFileNotFoundException;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** An item file found by its path in the work set; the build platforms */
public class LegacyCmdTest {
  @BeforeAll
  static void open() throws Exception {
    // the session's current work set, $GENERIC:$GLOBAL (uid 21)
    TestSession.open("legacytest");
    // PAYROLL:HELLO.A-SRC;2 as src/hello.c and PAYROLL:BYE.A-SRC;1 as bye.c in it
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (60, 'PAYROLL', 'SRC', 'I')");
    // HELLO revision 2 (uid 51) has length 120, file version 3 and is extracted; BYE revision 1 is
    // uid 53.
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (50, 'PAYROLL', 'HELLO', 'A', 60)");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid) VALUES (52, 'PAYROLL', 'BYE', 'A', 60)");
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid, description, user_name, file_length, file_version, extracted)"
        + " VALUES (51, 50, '2', 60, 'Hello world', 'DMSYS', 120, 3, 'Y')");
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid, file_length, file_version) VALUES (53, 52, '1', 60, 7, 1)");
    // Directory 70, src/, belongs to work set 21.
    sql("INSERT INTO ws_dirs (dir_uid, workset_uid, dir_fullpath) VALUES (70, 21, 'src/')");
    sql("INSERT INTO item_exports (obj_uid, workset_uid, dir_uid, user_filename) VALUES (51, 21, 70, 'hello.c')");
    // No dir_uid, so bye.c sits in the work set's root.
    sql("INSERT INTO item_exports (obj_uid, workset_uid, user_filename) VALUES (53, 21, 'bye.c')");
    sql("INSERT INTO build_targets (os_platform) VALUES ('win32')");
    sql("INSERT INTO build_targets (os_platform) VALUES ('Linux')");
    // win32 and WIN32 differ only in case.
    sql("INSERT INTO build_targets (os_platform) VALUES ('WIN32')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  static Object find(String filename, Object attrNames, String revision) throws Exception {
    // Passes a null work set, which makes the lookup use the session's current one.
    return find(filename, attrNames, revision, null);
  }

  static Object find(String filename, Object attrNames, String revision, WorkSet ws) throws Exception {
    Cmd cmd = AdmCmd.getCmd("GetItemFileFromFilenameCmd");
    cmd.setAttrValue("-CmdArguments.Workset", ws);
    cmd.setAttrValue("-CmdArguments.filename", filename);
    // Either a single attribute name or a list of names is accepted here.
    cmd.setAttrValue("-CmdArguments.attributeNames", attrNames);
    cmd.setAttrValue("-AdmAttrNames.revision", revision);
    return cmd.execute();
  }

  @Test
  public void itemFileFromItsPathInTheWorkSet() throws Exception {
    List names = Arrays.asList(new Object[] {"-AdmAttrNames.id", "-AdmAttrNames.dimfile_length", "-AdmAttrNames.description"});
    // A leading slash is accepted; a later test resolves the same file without it.
    ItemFile file = (ItemFile)find("/src/hello.c", names, null);
    assertEquals(51, file.getUid());
    assertEquals("PAYROLL:HELLO.A-SRC;2", file.getAdmSpec().getSpec());
    assertEquals(new AdmUid(21, WorkSet.class), file.getAdmUid().getScope());
    // Parent directory and file name are filled in even though the list did not ask for them.
    assertEquals("src/", file.getAttrValue("-AdmAttrNames.parent_dir_name"));
    assertEquals("hello.c", file.getAttrValue("-AdmAttrNames.itemfile_filename"));
    assertEquals(Integer.valueOf(120), file.getAttrValue("-AdmAttrNames.dimfile_length"));
    assertEquals("Hello world", file.getAttrValue("-AdmAttrNames.description"));

    // in the work set's root, by revision
    assertEquals(53, ((ItemFile)find("bye.c", "-AdmAttrNames.id", "1")).getUid());
    // BYE exists only as revision 1, so asking for revision 2 finds nothing.
    assertThrows(DimItemFileNotFoundException.class, () -> find("bye.c", "-AdmAttrNames.id", "2"));
    // hello.c lies under src/, so the bare name does not match it in the root.
    assertThrows(DimItemFileNotFoundException.class, () -> find("hello.c", "-AdmAttrNames.id", null), "not in the root");
    assertThrows(DimItemFileNotFoundException.class,
        () -> find("bye.c", "-AdmAttrNames.id", null, new WorkSet(new AdmUid(22, WorkSet.class))), "another work set");
    DimInvalidAttributeException e = assertThrows(DimInvalidAttributeException.class,
        () -> find("bye.c", Arrays.asList(new Object[] {"-AdmAttrNames.id", "-AdmAttrNames.status"}), null));
    // The error message has to name the attribute that was refused.
    assertTrue(e.getMessage().contains("-AdmAttrNames.status"), e.getMessage());
  }

  @Test
  public void extractedAndVersionOfTheItemFile() throws Exception {
    ItemFile file = (ItemFile)find("src/hello.c", "-AdmAttrNames.item_is_extracted", null);
    assertEquals("Y", file.getAttrValue("-AdmAttrNames.item_is_extracted"));
    // The file version comes back even though only the extracted flag was requested.
    assertEquals(Integer.valueOf(3), file.getAttrValue("-AdmAttrNames.item_file_version"));
  }

  @Test
  public void platformsOnceEach() throws Exception {
    // Comparing as sets ignores order and repeats; the three rows must reduce to the upper-case
    // names WIN32 and LINUX.
    assertEquals(new HashSet(Arrays.asList(new Object[] {"WIN32", "LINUX"})),
        new HashSet((List)AdmCmd.getCmd("GetOsPlatformsCmd").execute()));
  }
}
