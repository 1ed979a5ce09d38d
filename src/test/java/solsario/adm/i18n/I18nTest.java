/*
 * Checks message lookup in I18n and the two logs. With I18n disabled, exceptions give their
 * built-in default text. When enabled, texts come from a resource bundle found by the class's
 * package, with the default used where there is no key or no bundle. PvcsLog writes lines to a
 * file until it is disabled, and MsgLog receives messages as a listener of the shared
 * MsgProcessor.
 */
package solsario.adm.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solsario.adm.exception.AdmException;
import solsario.adm.framework.CmdArgException;
import solsario.adm.framework.FMLException;

/** Localized messages, PvcsLog and MsgLog */
public class I18nTest {
  @TempDir File dir;

  @Test
  public void localizedMessagesComeFromThePackageBundle() {
    assertEquals("Framework Markup Language operation failed", new FMLException().getLocalizedMessage(null));
    // Enabling is global, so the finally block turns it off again for the other tests.
    I18n.setEnable(true);
    try {
      // The bundle's text holds a placeholder {0}. getStr fills it with "x", while
      // getLocalizedMessage(null) leaves it unfilled.
      assertEquals("FML failed:" + S.CR + "x", I18n.getStr(FMLException.class, "FW_E_FML_EXCEPTION", "", "x"));
      assertEquals("FML failed:" + S.CR + "{0}", new FMLException().getLocalizedMessage(null));
      // no such key in the bundle, no bundle for the package: the default text
      assertEquals("Framework Command Argument operation failed", new CmdArgException().getLocalizedMessage(null));
      assertEquals("Error when invoking a Dimensions object method!", new AdmException("m").getLocalizedMessage(null));
      // a class without a package, a package of one segment: the default text
      assertEquals("dflt", I18n.getStr("Foo", "KEY", "dflt"));
      assertEquals("dflt", I18n.getStr("solo.Foo", "KEY", "dflt"));
    } finally {
      I18n.setEnable(false);
    }
  }

  @Test
  public void logsWriteToAFileAndToListeners() throws Exception {
    File file = new File(dir, "log.txt");
    // Only the first line reaches the file; after disable both println calls are dropped.
    PvcsLog log = new PvcsLog(file.getPath());
    log.println("first", false);
    log.disable();
    log.println("dropped", false);
    log.println();
    assertEquals("first", Files.readAllLines(file.toPath()).get(0));
    assertEquals(1, Files.readAllLines(file.toPath()).size(), "nothing after disable");
    // A PvcsLog made without a file is expected to take println without throwing.
    new PvcsLog().println();

    StringWriter out = new StringWriter();
    MsgLog msgLog = new MsgLog(new PrintWriter(out));
    // MsgProcessor is shared, so the listener is removed in finally to keep it from hearing later
    // tests.
    MsgProcessor.getMsgProcessor().addMsgListener(msgLog);
    try {
      MsgProcessor.getMsgProcessor().log("careful", MsgEvent.WARNING);
      MsgProcessor.getMsgProcessor().log("boom", new IllegalStateException("bad state"), MsgEvent.ERROR, false);
    } finally {
      MsgProcessor.getMsgProcessor().removeMsgListener(msgLog);
    }
    String text = out.toString();
    assertTrue(text.contains("[Warning] careful"), text);
    assertTrue(text.contains("[Error] boom"), text);
    // For a runtime exception the log also holds its message and its stack trace, whose frames
    // name this test class.
    assertTrue(text.contains("bad state") && text.contains("at solsario.adm.i18n.I18nTest"), "runtime exceptions show their stack");
  }
}
