package solsario.adm.i18n;

/**
 * A destination that log messages are written to
 */
public interface PvcsLogDestination {
}
