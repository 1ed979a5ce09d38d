package solsario.adm.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides interface to internationalization facility.  Localized strings
 * are looked up by key in a resource bundle per package; for a class in
 * package `a.b.c' the bundle base name is `a.b.c.c-strings'.  If
 * internationalization is not enabled, or the key is missing, the
 * supplied default value is used.
 * <br><br>
 * The property file should contain entries with the following format:
 * <br>
 *   <br>key=value 
 *   <br>
 * <br>
 *  Overloaded methods have been provided that substitute passed-in arguments
 * into the message using MessageFormat.  For example, an entry
 * `testMessage=Hello, {0}. Welcome to {1}.'
 * with an invocation `I18n.getStr(obj, "testMessage", "Default
 * test message", new Object[] {"user", "the machine"});' (where `obj' is used to
 * determine the package of the resource bundle) will yield 
 * `Hello, user. Welcome to the machine.' in the locale
 * associated with the property file.  If formatting fails because of a
 * null value in `args[]', null values are replaced with "".
 * <br><br>
 * The token &lt;NEWLINE_TOKEN&gt; in a looked-up string is converted to a
 * line break.  Failures to load a resource bundle are logged as warnings;
 * missing keys are logged only if display errors is enabled.
 * </p>
 *
 */

public class I18n {

    /**
     * Internationalization enable/disable flag.  If not enabled, string
     * keys will be not be retrieved from resource bundles.
     */
    public static boolean c_enabled = false;

    /**
     * Cached I18n current default locale.
     */
    private static Locale c_currentLocale = null;

    /**
     * Looked-up strings have this token replaced by S.CR; see convertToNewlines.
     */
    private static String c_newlineToken = "<NEWLINE_TOKEN>";

    protected static boolean m_displayErrors = false;


    /**
     * Holds string resource files loaded by I18n and maps name to resource
     * bundle.
     */
    protected static ResourceList m_rblist = new ResourceList();

    /**
     * Set class's enable flag (i.e. turns on internationalization).
     * @param   enabled     New state of enabled flag
     */
    public static void setEnable(boolean enabled)
    {
        // When disabled, getStrInternal skips the bundle lookup and uses defVal, but arguments are
        // still substituted.
        I18n.c_enabled = enabled;
    }

    /**
     * Set display errors flag.  If flag is set, then I18n will log a
     * warning for missing keys.
     * @param   displayErrors   Display errors if true.
     */
    public static void setDisplayErrors(boolean displayErrors)
    {
        m_displayErrors = displayErrors;
    }

    /**
     * Get current state of the display errors flag.
     * @return  true if display errors enabled.
     */
    public static boolean getDisplayErrors()
    {
        return m_displayErrors;
    }

    /**
     * I18n access method (can return locale string for property key).  The
     * resource bundle is derived from the package of the object's class.
     * @param   obj     Object whose class determines the resource bundle.
     * @param   val     Key corresponding to string
     * @param   defVal  String to be used if key not found in file.
     * @return  Localized string on success, defVal on failure.
     */
    public static String getStr(Object obj, String val, String defVal) {
        return I18n.getStr(obj, val, defVal, (Object[]) null);
    }

    public static String getStr(Class classRef, String val, String defVal) {
        // The full class name is passed; getStrInternal drops the last dotted segment to get the
        // package.
        return I18n.getStrInternal(classRef.getName(), val, defVal, null, null);
    }

    public static String getStr(Object obj, String val, String defVal, Locale locale) {
        return I18n.getStrInternal(obj.getClass().getName(), val, defVal, null, locale);
    }

    public static String getStr(Class classRef, String val, String defVal, Locale locale) {
        return I18n.getStrInternal(classRef.getName(), val, defVal, null, locale);
    }

    public static String getStr(String className, String val, String defVal) {
        return I18n.getStrInternal(className, val, defVal, null, null);
    }

    /**
     * I18n access method (can return locale string for property key and
     * process argument).  The resource bundle is derived from the package
     * of the object's class.
     * @param   obj     Object whose class determines the resource bundle.
     * @param   val     Key corresponding to string
     * @param   defVal  String to be used if key not found in file.
     * @param   arg     Argument to be evaluated and inserted into the message.
     * @return  String on success where argument is substituted.
     *          defVal with argument substituted on failure.
     */
    public static String getStr(Object obj, String val, String defVal, String arg) {

        Object args[] = new Object[1];
        args[0] = arg;

        return getStr(obj.getClass(), val, defVal, args);

    }

    /**
     * Forwards the class name as a String, so the lookup goes through the String overload.
     */
    public static String getStr(Class classRef, String val, String defVal, String arg) {
        return getStr(classRef.getName(), val, defVal, arg);
    }

    public static String getStr(Object obj, String val, String defVal, String arg, Locale locale) {

        Object args[] = new Object[1];
        args[0] = arg;

        return getStr(obj.getClass(), val, defVal, args, locale);

    }

    public static String getStr(Class classRef, String val, String defVal, String arg, Locale locale) {

        Object args[] = new Object[1];
        args[0] = arg;

        return getStr(classRef, val, defVal, args, locale);

    }

    public static String getStr(String className, String val, String defVal, String arg) {

        Object args[] = new Object[1];
        args[0] = arg;

        return I18n.getStrInternal(className, val, defVal, args, null);

    }

  /**
   * I18n access method (can return locale string for property key and
   * process arguments).  The resource bundle is derived from the package
   * of the object's class.
   * @param   obj     Object whose class determines the resource bundle.
   * @param   val     Key corresponding to string
   * @param   defVal  String to be used if key not found in file.
   * @param   args    Arguments[] to be evaluated and inserted into the message.
   * @return  String on success where arguments are substituted.
   *          defVal with arguments substituted on failure.
   */
    public static String getStr(Object obj, String val, String defVal, Object[] args) {
        String className = "";

        // A null object yields an empty class name. With lookup enabled, getStrInternal then
        // returns an error text instead of defVal.
        if (obj == null) {
            return I18n.getStrInternal(className, val, defVal, args, null);
        } else {
            className = obj.getClass().getName();
            return I18n.getStrInternal(className, val, defVal, args, null);
        }
    }

    public static String getStr(Class classRef, String val, String defVal, Object[] args) {
        return I18n.getStrInternal(classRef.getName(), val, defVal, args, null);
    }

    public static String getStr(Object obj, String val, String defVal, Object[] args, Locale locale) {
        String className = "";

        if (obj != null) {
            className = obj.getClass().getName();
            return I18n.getStrInternal(className, val, defVal, args, locale);
        } else {
            return I18n.getStrInternal(className, val, defVal, args, locale);
        }
    }

    public static String getStr(Class classRef, String val, String defVal, Object[] args, Locale locale) {
        return I18n.getStrInternal(classRef.getName(), val, defVal, args, locale);
    }

    public static String getStr(String className, String val, String defVal, Object[] args) {
        return I18n.getStrInternal(className, val, defVal, args, null);
    }

    /**
     * Internal access method for all getStr() methods. This method does the
     * grunt work of retrieving the local string from a resource bundle.  The
     * resource bundle is derived from the package of the class name (fully
     * qualified, in the format `package.ClassName') by getPackageRB.
     *
     * @param   className Fully qualified class name.
     * @param   val     Key corresponding to string
     * @param   defVal  String to be used if key not found in file.
     * @param   args    Arguments to be evaluated and inserted into the message.
     * @param   locale  Locale to use for the lookup, or null for the default.
     * @return  String on success where arguments are substituted.
     *          defVal with arguments substituted on failure.
     */
    private static String getStrInternal(
            String className, String val,
            String defVal, Object[] args,
            Locale locale
    )
    {
        // Starts as defVal, so disabled lookup, a missing bundle and a missing key all fall back
        // to it.
        String str = defVal;
        if (c_enabled)
        {
            try {
                // The error text replaces defVal and is still formatted with args below.
                if (className.length() == 0) {
                    str = "Error: I18n.getStr() called without a class scope";
                } else {
                    synchronized (I18n.class) {
                        // The restore below sets the cached I18n locale, not whatever JVM default
                        // was in place before the call.
                        Locale currentLocale = c_currentLocale;
                        if (currentLocale == null) {
                            currentLocale = I18n.getDefault();
                        }
                        if (locale != null) {
                            // ResourceBundle.getBundle(String) uses the JVM default locale, so a
                            // requested locale is applied by changing that default for the
                            // duration of the lookup. The lock keeps concurrent lookups from
                            // seeing each other's temporary default.
                            Locale.setDefault(locale);
                        }
                        try {
                            // For example, "a.b.c.Foo" gives the package "a.b.c".
                            String packageName = (className.lastIndexOf('.') < 0) ? null :
                                className.substring(0, className.lastIndexOf('.'));
                            ResourceBundle rb = (packageName == null) ? null : I18n.getPackageRB(packageName);
                            if (rb != null) {
                                // An unknown key throws MissingResourceException, which is caught
                                // below and turns into defVal.
                                str = rb.getString(val);
                                str = I18n.convertToNewlines(str, true);
                            }
                        } finally {
                            if (locale != null) {
                                Locale.setDefault(currentLocale);
                            }
                        }
                    }
                }
            } catch (MissingResourceException mrx) {
                // The warning text is itself looked up through getStr, with the missing key as its
                // argument.
                if (m_displayErrors)
                    MsgProcessor.getMsgProcessor().log(
                        getStr(I18n.class,
                            "MISSING_KEY_ERROR",
                            "Missing Key \"{0}\" (Using default)",
                            mrx.getKey()),
                            4
                    );
                str = defVal;
            }
        }

        if (args == null) {
            return str;
        }

        // defVal goes through MessageFormat too, so defaults use {0}-style placeholders and
        // MessageFormat quoting rules for apostrophes and braces.
        MessageFormat message = new MessageFormat(str);
        
        try {
            return message.format(args);
        } catch (NullPointerException e) {
            // Replace null arguments with empty strings and retry.
            for (int ii=0; ii < args.length; ii++) {
                if (args[ii]==null) {
                    args[ii] = "";
                }
            }
            return message.format(args);
        }
    }

    public static String convertToNewlines(String s, boolean tonewlines)
    {
        if (tonewlines) {
            // true turns the token into S.CR; false turns "\n" into the token, for example "a\nb"
            // becomes "a<NEWLINE_TOKEN>b".
            return convertBetweenNewlines(s, c_newlineToken, S.CR);
        } else {
            return convertBetweenNewlines(s, "\n", c_newlineToken);
        }
    }

    private static String convertBetweenNewlines(String s, String from, String to)
    {
        String result = s;
        String temp = null;
        // Each pass replaces the first match and searches again from the start, so `to` must not
        // contain `from`.
        int ix = result.indexOf(from);
        while (ix >= 0) {
            if (ix == 0) {
                temp = to;
            } else {
                temp = result.substring(0, ix) + to;
            }
            ix += from.length();
            // When the match ends the string, nothing follows the replacement.
            if (ix < result.length()) {
                result = temp + result.substring(ix);
            } else {
                result = temp;
            }
            ix = result.indexOf(from);
        }
        return result;
    }

    /**
     * Get the resource bundle associated with the string resource file
     * based on the package name.
     * @param   packageName Package that the class from which the call
     *                      originated is associated with.
     * @return  Resource bundle objects for desired string retrieval file.
     */
    private static ResourceBundle getPackageRB(String packageName)
    {
        // For package "a.b.c" the suffix is ".c", giving the bundle base name "a.b.c.c-strings".
        String suffix = "." + packageName.substring(packageName.lastIndexOf('.') + 1);
        String strfile = packageName+suffix+"-strings";
        String key = strfile + "|" + Locale.getDefault();
        ResourceBundle arb;

        int i;
        // The cache is keyed by base name and locale and also stores null results, so a missing
        // bundle is attempted and logged only once per locale.
        if ((i = m_rblist.indexOf(key)) == -1)
        {
            // Load the appropriate resource bundle
            arb = LoadRB(strfile);

            // Save the bundle and string file name (even on failure).
            m_rblist.addStrWithObj(key, arb);

            if (arb == null)
                MsgProcessor.getMsgProcessor().log(
                        getStr(I18n.class,
                            "I18N_LOADED_STR_FILE_LOAD_FAILED",
                            "Failed to load property file: {0}",
                            strfile),
                            4
                );
        } else { // We've already got'em!
            arb = (ResourceBundle) m_rblist.getObj(i);
        }

        return arb;
    }

    /**
     * Get Resource bundle from property (.properties) file.  Returns null on
     * failure.
     * @param   valuefile   File that holds property information.
     * @return  Resource bundle if successfully loaded (name -> value map)
     *          null otherwise
     */
    private static ResourceBundle LoadRB(String valuefile)
    {
        try {
            // The default locale at this moment decides which localized file is chosen.
            return ResourceBundle.getBundle(valuefile);
        } catch (MissingResourceException mre) {
            return (ResourceBundle) null;
        }
    }

    /**
     * Returns the cached default locale, initializing it on first use with
     * a EURO variant added to the JVM default locale.
     */
    public static final Locale getDefault() {
        try {
            // Runs only on the first call; later calls return the cached locale. EURO is appended
            // to the variant and also made the JVM default. For example, language "de" and country
            // "DE" with no variant become de_DE_EURO, and a variant "X" becomes "X_EURO".
            if (c_currentLocale == null) {
                System.err.println("%%%%%%%Initializing default locale");
                Locale defaultLocale = Locale.getDefault();
                if (defaultLocale.getVariant().indexOf("EURO") < 0)
                {
                    defaultLocale =
                        new Locale(
                                defaultLocale.getLanguage(),
                                defaultLocale.getCountry(),
                                (defaultLocale.getVariant().length() > 0)
                                    ? defaultLocale.getVariant()+"_EURO"
                                    : "EURO"
                        );
                    Locale.setDefault(defaultLocale);
                }
                c_currentLocale = defaultLocale;
            }
        } catch (Exception x) {
            // On failure the cached value is returned as is, which may still be null.
            System.err.println("Exception in I18N.getDefault: "+x);
            x.printStackTrace();
        }
        return c_currentLocale;
    }
}
