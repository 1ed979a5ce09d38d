package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Debug logs to a file and to stderr as Options says */
public class DebugTest {
  @TempDir File dir;

  @Test
  public void logsToTheFileAndStderrThatOptionsName() throws Exception {
    File log = new File(dir, "debug.log");
    String err = logOnce(log.getPath(), "hello");
    assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").matches("\\[darius/.*\\] hello\\R"));
    assertTrue(err.matches("\\[darius\\|.*\\] hello\\R"), err);
  }

  @Test
  public void aFileLoggerWithoutPathIsDroppedAndStderrStillLogs() throws Exception {
    String err = logOnce(null, "still here");
    assertTrue(err.startsWith("darius: FileLogger filename not specified"), err);
    assertTrue(err.contains("] still here"), err);
  }

  /**
   * Sets log.file (with log.file.path if not null) and log.stderr, logs one line and returns
   * what went to stderr. Debug reads Options once per class loader, so both are loaded afresh.
   */
  private static String logOnce(String path, String line) throws Exception {
    URL classes = Options.class.getProtectionDomain().getCodeSource().getLocation();
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
      Class options = loader.loadClass(Options.class.getName());
      options.getMethod("setLogFile", boolean.class).invoke(null, true);
      if (path != null)
        options.getMethod("setLogFilePath", String.class).invoke(null, path);
      options.getMethod("setLogStderr", boolean.class).invoke(null, true);
      System.setErr(new PrintStream(captured, true, "UTF-8"));
      loader.loadClass(Debug.class.getName()).getMethod("println", String.class).invoke(null, line);
    } finally {
      System.setErr(err);
    }
    return captured.toString("UTF-8");
  }
}
