package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks assignable objects.
 * Objects name it by class and by string; no class implements it.
 */
public interface Assignable {
}
