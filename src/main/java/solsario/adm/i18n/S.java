package solsario.adm.i18n;

/**
 * String constants
 */
public class S {
  /** line separator of this platform */
  public static final String CR = System.getProperty("line.separator");
}
