package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects that can be created, renamed and fetched (Creatable.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface Creatable {
}
