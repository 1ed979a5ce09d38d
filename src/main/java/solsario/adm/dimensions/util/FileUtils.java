package solsario.adm.dimensions.util;

/**
 * File and directory name helpers. A "uni" directory is written with '/' separators.
 */
public class FileUtils {
  private FileUtils() {
  }

  /**
   * The path with '\' turned into '/'; null gives null.
   */
  public static String convertToUniDir(String path) {
    return path == null ? null : path.replace('\\', '/');
  }

  /**
   * The parent of a uni directory: "/a/b/" and "/a/b" give "/a", "/a" gives "/", "a" gives null.
   */
  public static String getUniDirectoryStem(String dir) {
    dir = dropTrailingSlash(dir);
    int at = dir.lastIndexOf('/');
    if (at < 0)
      return null;
    return at == 0 ? "/" : dir.substring(0, at);
  }

  /**
   * The last name of a uni directory: "/a/b/" and "/a/b" give "b".
   */
  public static String getUniDirectoryTail(String dir) {
    dir = dropTrailingSlash(dir);
    return dir.substring(dir.lastIndexOf('/') + 1);
  }

  /**
   * The file name after the last '/' or '\': "dir/a.c" gives "a.c".
   */
  public static String getFilename(String path) {
    return path.substring(lastSeparator(path) + 1);
  }

  /**
   * The directory before the last '/' or '\': "/src/a.c" gives "/src", "/a.c" gives "/",
   * "a.c" gives null.
   */
  public static String getDirectory(String path) {
    int at = lastSeparator(path);
    if (at < 0)
      return null;
    return path.substring(0, at == 0 ? 1 : at);
  }

  private static int lastSeparator(String path) {
    return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
  }

  private static String dropTrailingSlash(String dir) {
    return dir.length() > 1 && dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
  }
}
