package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects with related objects (Relatable.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface Relatable {
}
