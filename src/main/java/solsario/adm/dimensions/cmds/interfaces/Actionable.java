package solsario.adm.dimensions.cmds.interfaces;

/**
 * Marks objects that can be actioned, such as suspended (Actionable.* commands).
 * Objects name it by class and by string; no class implements it.
 */
public interface Actionable {
}
