package solsario.adm.dimensions.exception;

/**
 * The current user lacks a privilege, optionally on a product
 */
public class DimNoPrivilegeException extends DimBaseException {
  public DimNoPrivilegeException(String privilege) {
    super("Error: you do not have the privilege " + privilege + ".");
  }

  public DimNoPrivilegeException(String privilege, String product) {
    super("Error: you do not have the privilege " + privilege + " for product " + product + ".");
  }
}
