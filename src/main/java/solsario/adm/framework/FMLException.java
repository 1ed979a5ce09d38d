package solsario.adm.framework;

import java.util.Locale;

import solsario.adm.i18n.I18n;

public class FMLException extends FrameworkBaseException {
	
	/**
	 * All classes need a Constructor
	 */
	public FMLException() {
		super();
	}
	
	/**
	 * Constructor
	 *
	 * @param msg exception message
	 */
    public FMLException(String msg) {
        super(msg);
    }
	
/**
 * Get a localized exception message.
 * @return The String
 *            - message
 *            - "Framework Markup Language operation failed" (default)
 */
public String getLocalizedMessage(Locale locale) {
	return I18n.getStr(
		(fmlExceptionClass == null 
			? (fmlExceptionClass = classForName("solsario.adm.framework.FMLException"))
			: fmlExceptionClass)
		, "FW_E_FML_EXCEPTION"
		, "Framework Markup Language operation failed"
		, locale);
}
static Class fmlExceptionClass;

static Class classForName(String className) {	
	try {
		return Class.forName(className);
	}
	catch (ClassNotFoundException ex) {
		throw new NoClassDefFoundError(ex.getMessage());
	}
}
}
