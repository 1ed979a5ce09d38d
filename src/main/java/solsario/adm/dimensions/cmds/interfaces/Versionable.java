package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks versioned objects.
 * Objects name it by class and by string; no class implements it.
 */
public interface Versionable {
}
