package solsario.adm.dimensions.util;

/**
 * Helpers for the server's file names, which may name a network node as NODE::path.
 */
public class PVCSPath {
  /**
   * The operating system id that logIn assumes for client and server.
   */
  private static final int DEFAULT_OS = 6;

  private PVCSPath() {
  }

  /**
   * The server's id for a client operating system name. The server's table of names is not
   * known to the client, so every name gets the id logIn assumes.
   */
  public static int getOSType(String os) {
    return DEFAULT_OS;
  }

  /**
   * Whether path starts with a network node name, as in NODE::/dir/file.
   */
  public static boolean hasNodeName(String path) {
    return path.indexOf("::") > 0;
  }
}
