package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects with attributes (WithAttrs.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface WithAttrs {
}
