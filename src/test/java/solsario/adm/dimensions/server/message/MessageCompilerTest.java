/*
 * Runs MessageCompiler.main on a copy of the wcm_sql resource and checks the generated
 * wcm_sql.java: it must hold one MSG_ constant per loaded message. It then checks that a message
 * file which cannot be loaded is reported on standard error, and that an existing output file is
 * left untouched.
 */
package solsario.adm.dimensions.server.message;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MessageCompiler turns the message file into a Java class */
public class MessageCompilerTest {
  /**
   * A fresh temporary directory for each test, holding the copied message file and the generated
   * sources.
   */
  @TempDir File dir;

  /**
   * Resets MessageFile's compiler flag after each test so it cannot carry over to later tests.
   */
  @AfterEach
  void normalMode() { MessageFile.setIsCompiler(false); }

  @Test
  public void messageFileIsCompiledAndAMissingOneReported() throws Exception {
    File source = new File(dir, "wcm_sql");
    InputStream in = MessageFile.class.getResourceAsStream("wcm_sql");
    Files.copy(in, source.toPath());
    in.close();

    MessageCompiler.main(new String[] {source.getPath()});
    String java = new String(Files.readAllBytes(new File(dir, "wcm_sql.java").toPath()), "ISO-8859-1");
    // Splitting with limit -1 keeps trailing pieces, so the number of pieces minus one equals the
    // number of MSG_ declarations.
    int entries = java.split("public static final String MSG_", -1).length - 1;
    assertEquals(MessageFile.getMessages().size(), entries);
    assertTrue(java.contains("MSG_1166 = \"SELECT COUNT(*) FROM valid_set_values WHERE vs_uid = :I1\";"));

    // Writes missing.java beforehand to show that a failed load leaves it unchanged.
    File generated = new File(dir, "missing.java");
    Files.write(generated.toPath(), "class missing {}".getBytes("ISO-8859-1"));
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Captures System.err for the failing run. The finally block puts the original stream back
    // even if main throws.
    System.setErr(new PrintStream(captured, true));
    try {
      MessageCompiler.main(new String[] {new File(dir, "missing").getPath()});
    } finally {
      System.setErr(err);
    }
    assertTrue(captured.toString().startsWith("Couldn't load message file"), captured.toString());
    assertEquals("class missing {}", new String(Files.readAllBytes(generated.toPath()), "ISO-8859-1"));
  }
}
