package solsario.adm.dimensions.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * This class retrieves Dimensions Request Type information
 * based on an external properties file.
 * Accesses are made for content type (binary/text) and
 * MIME type information.
 */
public class ChangeDocMIME
{
	// Properties loaded from the product/type content file.
	private static Properties props = null;

	// Properties file location
	private static final String PROPS_FILE = "/AdmChangeDocType.properties";
	/**
	 * Fallback resource, read only when PROPS_FILE is not found on the classpath.
	 */
	private static final String OLD_PROPS_FILE =
	 "/solsario/adm/dimensions/ChangeDocumentContent.properties";
	private static final String CONTENT_TYPE = "_TYPE";
	private static final String MIME_TYPE = "_MIME";

	static Class optionsClass; // cached Options class used to locate the properties resources

	/**
	 * Get a property specified by a given tag.
	 *
	 * @param key the string key to look for
	 * @param def the default String value to return
	 * @return the string value associated with the given key
	 *					if one exists or def is one does not.
	 */
	private static String getStringProperty(final String key,
		final String def)
	{
		// Loads the properties on first use.
		init(); // initialiser

		String str = null;

		if ((props != null) && (key != null))
		{
			str = props.getProperty(key);
		}

		// If key not found, or found with an empty value while a
		// default is specified, return the default
		if ((str == null) || (str.length() == 0 && def != null))
		{
			return def;
		}

		// An empty value with a null def reaches here and is returned as "". Only values
		// containing '$' are passed through replaceSystemProperties.
		if (str.indexOf('$') < 0)
		{
			return str;
		}
		else
		{
			return StringUtils.replaceSystemProperties(str);
		}
	}

	/**
	 * Get the content type of the Dimensions request type
	 * based on the product, request type name and the properties file
	 * specified.
	 *
	 * @param product the string product name
	 * @param type the string type name
	 * @return the corresponding boolean value
	 */
	public static Boolean getContentType(final String product,
		final String type)
	{
		// The key is product_type_TYPE, e.g. product "P" and type "T" look up "P_T_TYPE". product
		// must not be null, because the StringBuffer constructor rejects it.
		final StringBuffer sb = new StringBuffer(product);
		sb.append('_');
		sb.append(type);
		sb.append(CONTENT_TYPE);

		final String str = getStringProperty(sb.toString(),null);

		if ((str == null) || (str.length() == 0))
		{
			return null;
		}

		// Matching is case-insensitive: TRUE means text and FALSE means binary. Any other value
		// gives null.
		if (str.equalsIgnoreCase("text") || str.equalsIgnoreCase("ascii"))
		{
			return Boolean.TRUE;
		}
		else if (str.equalsIgnoreCase("binary") || str.equalsIgnoreCase("bin"))
		{
			return Boolean.FALSE;
		}

		return null;
	}

	/**
	 * Get the MIME type of the Dimensions request type
	 * based on the product, request type name and the properties file
	 * specified.
	 *
	 * @param product the string product name
	 * @param type the string type name
	 * @return the corresponding MIME type (null if invalid or
	 * does not exist)
	 */
	public static String getMIMEType(final String product, final String type)
	{
		final StringBuffer sb = new StringBuffer(product);
		sb.append('_');
		sb.append(type);
		sb.append(MIME_TYPE);

		final String str = getStringProperty(sb.toString(),null);

		// A value without '/' is not taken as a MIME type and yields null.
		if ((str == null) || (str.length() == 0) ||
			(str.indexOf('/') < 0))
		{
			return null;
		}

		return str;
	}

	/**
	 * Do not allow class instantiation.
	 */
	private ChangeDocMIME()
	{
	}

	/**
	 * Intialise the properties file.
	 */
	private static synchronized void init()
	{
		// props stays null after a load failure, so the next lookup retries. A missing file still
		// installs empty properties and is not retried.
		if (props == null)
		{
			refresh();
		}
	}

	/**
	 * Refresh the values in the properties file (if any)
	 * and reload the information in memory.
	 */
	private static synchronized void refresh()
	{
		// With a leading '/', Class.getResource resolves from the classpath root. optionsClass is
		// loaded once and cached.
		URL res = (optionsClass == null ? (optionsClass = loadClass("solsario.adm.dimensions.util.Options")) :
					optionsClass).getResource(PROPS_FILE);

		if (res == null)
		{
			res = (optionsClass == null ? (optionsClass = loadClass("solsario.adm.dimensions.util.Options")) :
					optionsClass).getResource(OLD_PROPS_FILE);

			if (res == null)
			{
				System.err.println
				("darius: cannot find Dimensions request type properties file");
			}
		}

		final Properties newProps = new Properties();

		if (res != null)
		{
			try
			{
				final InputStream is = res.openStream();

				try
				{
					newProps.load(is);
				}
				finally
				{
					is.close();
				}
			}
			catch (final IOException e)
			{
				System.err.println
				("darius: cannot load Dimensions request type properties from "
					+ "\"" + res + "\"");

				return;
			}
		}

		// Assigned only after a successful load, or when no file exists, so readers never see
		// half-loaded properties.
		props = newProps;
	}

	/**
	 * Load the named class, reporting failure as a NoClassDefFoundError.
	 */
	static Class loadClass(final String className)
	{
		try
		{
			// Turns the checked exception into an Error so callers need no handler.
			return Class.forName(className);
		}
		catch (final ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
