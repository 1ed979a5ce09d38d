package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects that can be deleted (Deletable.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface Deletable {
}
