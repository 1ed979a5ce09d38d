package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects with content (WithBody.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface WithBody {
}
