package solsario.adm.framework;

/**
 * Marks a listener of an FML processor: its onProcessed&lt;Tag&gt;(Element, Object) methods are
 * found by reflection
 */
public interface FMLListener {
}
