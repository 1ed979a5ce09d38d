package solsario.adm.dimensions.cmds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a temporary file that the server wrote for the client, and deletes it when closed
 */
public class TempFileInputStream extends FileInputStream {
  private File _file;

  public TempFileInputStream(String fileName) throws IOException {
    super(fileName);
    _file = new File(fileName);
  }

  public void close() throws IOException {
    super.close();
    _file.delete();
  }

  /**
   * @return the name of a new temporary file for the server to write
   */
  public static String getTempFileName() {
    try {
      File file = File.createTempFile("adm", ".tmp");
      file.delete();
      return file.getPath();
    } catch (IOException e) {
      return new File(System.getProperty("java.io.tmpdir"), "adm" + System.nanoTime() + ".tmp").getPath();
    }
  }

  /**
   * @return the whole content of the file, which is deleted afterwards
   */
  public static String readAsString(String fileName) throws IOException {
    StringBuffer buf = new StringBuffer();
    Reader in = new InputStreamReader(new TempFileInputStream(fileName), "UTF-8");
    try {
      char[] chars = new char[4096];
      for (int n = in.read(chars); n > 0; n = in.read(chars)) {
        buf.append(chars, 0, n);
      }
    } finally {
      in.close();
    }
    return buf.toString();
  }
}
