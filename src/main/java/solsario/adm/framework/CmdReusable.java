package solsario.adm.framework;

/**
 * Marks a command that a factory may hand back again instead of building a new one
 */
public interface CmdReusable {
}
