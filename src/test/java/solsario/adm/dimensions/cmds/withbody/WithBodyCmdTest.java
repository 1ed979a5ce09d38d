/*
 * Runs content commands, each fetched by name from AdmCmd with attributes set, against a test
 * session seeded with formats, an item and request types, then checks the command line the session
 * last received and the result built from it. Each check of lastCmdLine must come right after the
 * execute it belongs to, because every later command replaces that line. The named helper pulls a
 * quoted file path out of that line, so a test can check that temporary list and log files are
 * gone after the command returns. The file helper fills every field of a FileToUpload, so the
 * upload test can see each one come back in the result.
 */
package solsario.adm.dimensions.cmds.withbody;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.Attachment;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.FileAreaFile;
import solsario.adm.dimensions.objects.FileToUpload;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.userattrs.Attribute;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.framework.Cmd;

/** Content commands, their command lines and the results built from the files the server writes */
public class WithBodyCmdTest {
  /**
   * Shared by all tests; fetchPerClassOfObject reads its list of sent command lines to prove that
   * a rejected command sent nothing.
   */
  static TestSession session;

  /**
   * Static, so JUnit creates one temporary directory for the whole class and all tests share it.
   */
  @TempDir
  static File dir;

  @BeforeAll
  static void open() throws Exception {
    session = TestSession.open("withbodytest");
    // formats C (text) and GIF (binary); item 42 is of format C; requests of the types CR (text in
    // AdmChangeDocType.properties), DOC (content type 1, text) and DATA (2, binary)
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (:I1, 57, :I2)", 900L, "C");
    // Row seq 1 of each format holds its content kind, which GetContentType reads once a file
    // name's extension has been mapped to the format.
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1) VALUES (:I1, 1, :I2)", 900L, "TEXT");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (:I1, 57, :I2)", 901L, "GIF");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1) VALUES (:I1, 1, :I2)", 901L, "BINARY");
    // Gives item uid 42 format C, so contentTypeByFormatItemOrRequestType can find text through
    // the item alone.
    sql("INSERT INTO item_catalogue (obj_uid, format) VALUES (:I1, :I2)", 42L, "C");
    // CR stores content type 2, the same as DATA, yet the content-type test expects text for it
    // and binary for DATA.
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, content_type) VALUES (:I1, 'PAYROLL', :I2, 'C', 2)", 902L, "CR");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, content_type) VALUES (:I1, 'PAYROLL', :I2, 'C', 1)", 903L, "DOC");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag, content_type) VALUES (:I1, 'PAYROLL', :I2, 'C', 2)", 904L, "DATA");
    // Request uids 2 to 4 are the ones the tests look up; detailedDescriptionOfARequest fetches
    // uid 2.
    sql("INSERT INTO cm_catalogue (ch_uid, type_uid, ch_doc_id) VALUES (:I1, 902, :I2)", 2L, "PAYROLL_CR_1");
    sql("INSERT INTO cm_catalogue (ch_uid, type_uid, ch_doc_id) VALUES (:I1, 903, :I2)", 3L, "PAYROLL_DOC_1");
    sql("INSERT INTO cm_catalogue (ch_uid, type_uid, ch_doc_id) VALUES (:I1, 904, :I2)", 4L, "PAYROLL_DATA_1");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  // The file a qualifier of the last line names
  static File named(String qualifier) {
    // Matches the qualifier, an optional single space on each side of "=", then a quoted string in
    // which @ escapes the next character. Both forms match, for example /LOGFILE = "..." and
    // USER_FILENAME="...". Group 1 keeps the quotes, and unescapeDMCLI turns it into the path.
    Matcher m = Pattern.compile(qualifier + " ?= ?(\"(?:@.|[^\"@])*\")").matcher(lastCmdLine());
    // The command line is the failure message, so a mismatch shows what was actually sent.
    assertTrue(m.find(), lastCmdLine());
    return new File(Encoding.unescapeDMCLI(m.group(1)));
  }

  static FileToUpload file(String name) {
    // Every field gets a value other than its default, so the assertions after an upload prove
    // that each one survives the trip through the list file.
    FileToUpload f = new FileToUpload();
    f.setFileName(name);
    f.setDiffType(FileToUpload.MODIFICATION);
    f.setVersion("10.1");
    f.setItemSpec("PAYROLL:HELLO C.A-SRC;2");
    f.setItemUid(42);
    f.setFileVersion(3);
    // 0xab is above 127 and is stored as a negative byte, so the round trip also covers the sign
    // bit.
    f.setChecksum(new byte[] {1, 2, (byte)0xab});
    f.setFetchSize(120);
    f.setModifiedTime(1234567000L);
    f.setIsExtracted(true);
    f.setItemStatus("$ORIGINATOR");
    f.setMovedFrom("old/hello.c");
    return f;
  }

  @Test
  public void uploadSendsTheFileListAndReportsEachFile() throws Exception {
    Cmd cmd = AdmCmd.getCmd("WithBody.Upload");
    cmd.setAttrValue("-CmdArguments.filesToUpload", Arrays.asList(new Object[] {file("src/hello.c")}));
    cmd.setAttrValue("-CmdArguments.keep", Boolean.FALSE);
    cmd.setAttrValue("-CmdArguments.comment", "fix it");
    cmd.setAttrValue("-CmdArguments.Workset", "PAYROLL:WS1");
    cmd.setAttrValue("-CmdArguments.recursive", Boolean.FALSE);
    // Only filesToUpload, keep, comment, Workset and recursive are set; /BRANCH is still emitted.
    List result = (List)cmd.execute();

    // keep=false gives /NOKEEP and recursive=false gives /NORECURSIVE. Comment and work set are
    // quoted, and the log path follows as a quoted .xml file.
    assertTrue(lastCmdLine().startsWith("UPLOAD /NOKEEP /BRANCH /COMMENT=\"fix it\" /WORKSET=\"PAYROLL:WS1\" /NORECURSIVE /LOGFILE = \""), lastCmdLine());
    assertTrue(lastCmdLine().endsWith(".xml\" /XML"), lastCmdLine());
    // The list file and the command's own log are temporary, and both must be deleted once the
    // result has been read.
    assertFalse(named("/USER_FILELIST").exists(), "the file list is removed");
    assertFalse(named("/LOGFILE").exists(), "its own log is removed");

    assertEquals(1, result.size());
    FileToUpload f = (FileToUpload)result.get(0);
    assertEquals("src/hello.c", f.getFileName());
    assertEquals(FileToUpload.MODIFICATION, f.getDiffType());
    assertEquals("10.1", f.getVersion());
    // The spec given to setItemSpec comes back through getMetdataItemSpec.
    assertEquals("PAYROLL:HELLO C.A-SRC;2", f.getMetdataItemSpec());
    assertEquals(42, f.getItemUid());
    assertEquals(3, f.getFileVersion());
    assertArrayEquals(new byte[] {1, 2, (byte)0xab}, f.getCheckSum());
    assertEquals(120, f.getFetchSize());
    assertEquals(1234567000L, f.getModifiedTime());
    assertTrue(f.getIsExtracted());
    // setIsHeaderSubst was never called, so the result must carry false.
    assertFalse(f.getIsHeaderSubst());
    assertEquals("$ORIGINATOR", f.getItemStatus());
    assertEquals("old/hello.c", f.getMovedFrom());

    // no files: no list and no log, the server's reply is the result
    cmd = AdmCmd.getCmd("WithBody.Upload");
    cmd.setAttrValue("-CmdArguments.filesToUpload", Collections.EMPTY_LIST);
    // With an empty list the line is just "UPLOAD /KEEP /BRANCH", where an unset keep gives /KEEP.
    // The result is a one-element list holding the session's reply, "SUCCESS: " plus the line.
    assertEquals(Arrays.asList(new Object[] {"SUCCESS: UPLOAD /KEEP /BRANCH"}), cmd.execute());
  }

  @Test
  public void downloadAsXmlOrByItems() throws Exception {
    Cmd cmd = AdmCmd.getCmd("WithBody.Download");
    cmd.setAttrValue("-CmdArguments.filesToUpload", Arrays.asList(new Object[] {file("src/hello.c"), file("src/bye.c")}));
    // Setting xml makes the command send a /USER_FILELIST of .xml type and read the results back.
    cmd.setAttrValue("-AdmAttrNames.xml", Boolean.TRUE);
    cmd.setAttrValue("-CmdArguments.Baseline", "PAYROLL:BL1");
    cmd.setAttrValue("-CmdArguments.overwrite", Boolean.TRUE);
    List result = (List)cmd.execute();
    assertTrue(lastCmdLine().startsWith("DOWNLOAD /USER_FILELIST = \""), lastCmdLine());
    // The baseline is quoted, and an unset touch gives /NOTOUCH. /OVERWRITE comes after /XML at
    // the end.
    assertTrue(lastCmdLine().contains(".xml\" /BASELINE=\"PAYROLL:BL1\" /NOTOUCH /LOGFILE = \""), lastCmdLine());
    assertTrue(lastCmdLine().endsWith(".xml\" /XML /OVERWRITE"), lastCmdLine());
    assertFalse(named("/USER_FILELIST").exists());
    assertFalse(named("/LOGFILE").exists());
    assertEquals(2, result.size());
    // Results keep the order of the list that was sent: the second entry is bye.c, with the item
    // uid it was sent with.
    assertEquals("src/bye.c", ((FileToUpload)result.get(1)).getFileName());
    assertEquals(42, ((FileToUpload)result.get(1)).getItemUid());

    // items by work-area path, the plain log's text as the result; a log of the caller's stays
    File log = new File(dir, "download.log");
    cmd = AdmCmd.getCmd("WithBody.Download");
    // A map from work-area path to ItemFile selects /USER_ITEMLIST with a .txt list instead of the
    // file list.
    cmd.setAttrValue("-CmdArguments.itemsToDownload",
        Collections.singletonMap("src/hello.c", new ItemFile(new AdmSpec("PAYROLL:HELLO C.A-SRC;2", ItemFile.class))));
    cmd.setAttrValue("-CmdArguments.logFile", log.getPath());
    cmd.setAttrValue("-CmdArguments.touch", Boolean.TRUE);
    cmd.setAttrValue("-CmdArguments.recursive", Boolean.FALSE);
    // Without xml the result is the text of the plain log, which is empty for this session.
    assertEquals("", cmd.execute());
    assertTrue(lastCmdLine().startsWith("DOWNLOAD /USER_ITEMLIST = \""), lastCmdLine());
    // A log given by the caller is written through escapeSpec instead of a generated quoted .xml
    // path.
    assertTrue(lastCmdLine().endsWith(".txt\" /NORECURSIVE /TOUCH /LOGFILE = " + Encoding.escapeSpec(log.getPath())), lastCmdLine());
    assertFalse(named("/USER_ITEMLIST").exists());
    // Only logs the command creates itself are deleted; this one must still exist.
    assertTrue(log.exists());
  }

  @Test
  public void fetchPerClassOfObject() throws Exception {
    String target = new File(dir, "hello.c").getPath();
    Cmd cmd = AdmCmd.getCmd("WithBody.Fetch");
    cmd.setAttrValue("-CmdArguments.AdmObject", new Item(new AdmSpec("PAYROLL:HELLO C.A-SRC;2", Item.class)));
    cmd.setAttrValue("-CmdArguments.userFilename", target);
    cmd.setAttrValue("-CmdArguments.overwrite", Boolean.TRUE);
    cmd.setAttrValue("-CmdArguments.writeMetadata", Boolean.FALSE);
    cmd.setAttrValue("-CmdArguments.Workset", new WorkSet(new AdmSpec("PAYROLL:WS1", WorkSet.class)));
    // For an Item the command is FI with the spec quoted. /NOEXPAND is emitted unasked,
    // writeMetadata=false gives /NOMETADATA, and the WorkSet object is written as its quoted spec.
    String expected = "FI \"PAYROLL:HELLO C.A-SRC;2\" /USER_FILENAME=" + Encoding.escapeSpec(target)
        + " /NOEXPAND /OVERWRITE /NOMETADATA /WORKSET=\"PAYROLL:WS1\"";
    // The session echoes the line with a "SUCCESS: " prefix, and that echo is the command's
    // result.
    assertEquals("SUCCESS: " + expected, cmd.execute());
    assertEquals(expected, lastCmdLine());

    cmd.setAttrValue("-CmdArguments.Baseline", new Baseline(new AdmSpec("PAYROLL:BL1", Baseline.class)));
    int sent = session.getCmdLines().size();
    // A work set and a baseline together are rejected before anything is sent; the unchanged line
    // count proves it.
    assertThrows(DimInvalidAttributeException.class, () -> cmd.execute(), "a work set and a baseline");
    assertEquals(sent, session.getCmdLines().size());

    Cmd cd = AdmCmd.getCmd("WithBody.Fetch");
    // A request is fetched with BC, with its id unquoted and the target given as /FILENAME.
    cd.setAttrValue("-CmdArguments.AdmObject", new ChangeDocument(new AdmSpec("PAYROLL_CR_1", ChangeDocument.class)));
    cd.setAttrValue("-CmdArguments.userFilename", "cr1.txt");
    cd.execute();
    assertEquals("BC PAYROLL_CR_1 /FILENAME=cr1.txt", lastCmdLine());

    // The attachment's spec is scoped by the id of its request, so BC names that request and the
    // file goes in an /ATTACHMENTS entry.
    AdmObject attachment = new Attachment(new AdmSpec("design.doc", Attachment.class,
        AdmHelperCmd.newAdmBaseId("PAYROLL_CR_1", ChangeDocument.class)));
    Cmd att = AdmCmd.getCmd("WithBody.Fetch");
    att.setAttrValue("-CmdArguments.AdmObject", attachment);
    att.setAttrValue("-CmdArguments.userFilename", "d.doc");
    att.execute();
    assertEquals("BC PAYROLL_CR_1 /ATTACHMENTS=([FILENAME=design.doc, USER_FILE=d.doc])", lastCmdLine());

    Cmd area = AdmCmd.getCmd("WithBody.Fetch");
    area.setAttrValue("-CmdArguments.AdmObject", new FileAreaFile(new AdmSpec("AREA1:doc/a.txt", FileAreaFile.class)));
    area.setAttrValue("-CmdArguments.userFilename", "a.txt");
    // content_type is written out as /CLASS.
    area.setAttrValue("-CmdArguments.content_type", Integer.valueOf(3));
    area.execute();
    // For a file-area file the area path is /FILENAME and the local target is /FILENAME1. The
    // double space after PUTF is part of the expected text.
    assertEquals("PUTF  /FILENAME=\"AREA1:doc/a.txt\" /FILENAME1=a.txt /CLASS=3", lastCmdLine());
  }

  @Test
  public void updateOfAnItemOrAFileAreaFile() throws Exception {
    Item item = new Item(new AdmSpec("PAYROLL:HELLO C.A-SRC;2", Item.class));
    String source = new File(dir, "hello.c").getPath();
    // The object is passed to getCmd directly instead of being set as an attribute.
    Cmd cmd = AdmCmd.getCmd("WithBody.Update", item);
    cmd.setAttrValue("-CmdArguments.userFilename", source);
    cmd.setAttrValue("-CmdArguments.comment", "new text");
    // The blank entry between the commas is dropped, leaving
    // /CHANGE_DOC_IDS=(PAYROLL_CR_1,PAYROLL_CR_2).
    cmd.setAttrValue("-CmdArguments.relatedChdocs", "PAYROLL_CR_1, ,PAYROLL_CR_2");
    cmd.setAttrValue("-CmdArguments.status", "REVIEWED");
    AttributeDefinition priority = new AttributeDefinition();
    priority.setName("PRIORITY");
    // The definition must be registered before a value can be set under its name. That value then
    // appears in /ATTRIBUTES as PRIORITY=HIGH.
    cmd.setAttrDef(priority);
    cmd.setAttrValue("PRIORITY", new Attribute("HIGH"));
    cmd.execute();
    // The whole line is compared, including that no space precedes /KEEP after the user file name.
    assertEquals("UI \"PAYROLL:HELLO C.A-SRC;2\" /USER_FILENAME=" + Encoding.escapeSpec(source) + "/KEEP /COMMENT=\"new text\""
        + " /CHANGE_DOC_IDS=(PAYROLL_CR_1,PAYROLL_CR_2) /STATUS=REVIEWED /ATTRIBUTES=(PRIORITY=HIGH)", lastCmdLine());

    FileAreaFile file = new FileAreaFile(new AdmSpec("AREA1:doc/a.txt", FileAreaFile.class));
    // Update reverses the roles Fetch gives them: the local file is /FILENAME and the area path
    // /FILENAME1. forceUpdate becomes /OVERWRITE.
    Cmd put = AdmCmd.getCmd("WithBody.Update", file);
    put.setAttrValue("-CmdArguments.userFilename", "a.txt");
    put.setAttrValue("-CmdArguments.forceUpdate", Boolean.TRUE);
    put.execute();
    assertEquals("PUTF /FILENAME=a.txt /FILENAME1=\"AREA1:doc/a.txt\" /OVERWRITE", lastCmdLine());
  }

  @Test
  public void aSentFileIsLeftAlone() throws Exception {
    // The parent folder does not exist, and the command must not create the source file there.
    File source = new File(dir, "none/hello.c");
    Cmd cmd = AdmCmd.getCmd("WithBody.Update", new Item(new AdmSpec("PAYROLL:HELLO C.A-SRC;2", Item.class)));
    cmd.setAttrValue("-CmdArguments.userFilename", source.getPath());
    cmd.execute();
    assertFalse(source.exists());
  }

  @Test
  public void detailedDescriptionOfARequest() throws Exception {
    Cmd cmd = AdmCmd.getCmd("GetDetailedDescCmd");
    // Uses request uid 2, inserted in setup.
    cmd.setAttrValue("-CmdArguments.AdmObject", object(2, ChangeDocument.class));
    assertEquals("", cmd.execute(), "the text of the file the server wrote");
    // The description is fetched through XDATA FETCH_DBFILE with CLASS=CHDOC, ATTR=10000 and the
    // request uid, into a .tmp file. The file's text, empty here, is the result.
    assertTrue(lastCmdLine().startsWith("XDATA \"FETCH_DBFILE\" /PARAMETER=(CLASS=CHDOC, ATTR=10000, UID=2, USER_FILENAME=\""), lastCmdLine());
    assertTrue(lastCmdLine().endsWith(".tmp\", OLD_FILE_VERSION=-1, NEW_FILE_VERSION=-1, ROLE_CHECK=N)"), lastCmdLine());
    // No slash in the qualifier, because USER_FILENAME sits inside the /PARAMETER list.
    assertFalse(named("USER_FILENAME").exists(), "the file is removed once read");
  }

  /**
   * Runs GetContentType and returns its Boolean, where true means text; either the object or the
   * file name may be null.
   */
  static Boolean isText(AdmObject obj, String filename) throws Exception {
    Cmd cmd = AdmCmd.getCmd("WithBody.GetContentType");
    cmd.setAttrValue("-CmdArguments.AdmObject", obj);
    cmd.setAttrValue("-CmdArguments.filename", filename);
    return (Boolean)cmd.execute();
  }

  @Test
  public void contentTypeByFormatItemOrRequestType() throws Exception {
    // A file name alone decides through its extension's format: .c maps to C (TEXT), .gif to GIF
    // (BINARY), and an extension with no format gives false.
    assertEquals(Boolean.TRUE, isText(null, "src/hello.c"));
    assertEquals(Boolean.FALSE, isText(null, "logo.gif"));
    assertEquals(Boolean.FALSE, isText(null, "no.such"), "an unknown format is binary");
    Item item = (Item)object(42, Item.class);
    assertEquals(Boolean.TRUE, isText(item, null), "the item's format");
    // Given both, the file name's format overrides the item's own format.
    assertEquals(Boolean.FALSE, isText(item, "logo.gif"), "the file name wins");
    // An attachment gives false even for a .txt name.
    assertEquals(Boolean.FALSE, isText(new Attachment("design.txt"), "design.txt"));
    assertEquals(Boolean.TRUE, isText(new ChangeDocument(new AdmSpec("PAYROLL_CR_1", ChangeDocument.class)), null));
    // A request goes by its type: DOC, content type 1, is text, and DATA, 2, is binary.
    assertEquals(Boolean.TRUE, isText(new ChangeDocument(new AdmSpec("PAYROLL_DOC_1", ChangeDocument.class)), null), "the type's content type");
    assertEquals(Boolean.FALSE, isText(new ChangeDocument(new AdmSpec("PAYROLL_DATA_1", ChangeDocument.class)), null));
  }
}
