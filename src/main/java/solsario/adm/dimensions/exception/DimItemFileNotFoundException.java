package solsario.adm.dimensions.exception;

/**
 * No item file matches the file name
 */
public class DimItemFileNotFoundException extends DimBaseException {
  public DimItemFileNotFoundException() {
    super("Item file not found.");
  }
}
