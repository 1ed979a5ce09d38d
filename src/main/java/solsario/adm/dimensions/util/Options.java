/*
 * Holds connection, logging and test-login settings in one static Properties set, loaded lazily
 * from a classpath resource. Every getter reads through getStringProperty, which calls init so the
 * first read triggers refresh, then substitutes a default for a missing key and expands values
 * containing '$' through StringUtils.replaceSystemProperties. Typed getters parse that string as a
 * boolean or int, and setters write the string form back into the same in-memory Properties, which
 * a reload that does not fail replaces. setPropertiesFile changes the resource path and reloads at
 * once.
 */
package solsario.adm.dimensions.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

public class Options {

	/**
	 * A missing key yields def, but an empty value yields def only when def is non-null; with a
	 * null def the empty string itself is returned, which the boolean and int readers then map to
	 * their own defaults.
	 */
	private static String getStringProperty(String key, String def) {
		init();
		String value = props.getProperty(key);
		if (value == null || (value.length() == 0 && def != null))
			return def;
		// A default returned above never reaches this check, so only stored values are expanded.
		if (value.indexOf('$') < 0)
			return value;
		else
			return StringUtils.replaceSystemProperties(value);
	}

	/**
	 * Accepts yes/true/on and no/false/off in any case; any other text, such as "1", falls back to
	 * def rather than failing.
	 */
	private static boolean getBooleanProperty(String key, boolean def) {
		String value = getStringProperty(key, null);
		if (value == null || value.length() == 0)
			return def;
		if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on"))
			return true;
		if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("off"))
			return false;
		else
			return def;
	}

	/**
	 * A value that is not a plain decimal int, for example "5s" or one beyond the int range, gives
	 * def.
	 */
	private static int getIntProperty(String key, int def) {
		String value = getStringProperty(key, null);
		if (value == null || value.length() == 0)
			return def;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			return def;
		}
	}

	/**
	 * Properties is a Hashtable and rejects null values, so callers must not pass null here.
	 */
	private static void setStringProperty(String key, String val) {
		init();
		props.setProperty(key, val);
	}

	private static void setBooleanProperty(String key, boolean val) {
		setStringProperty(key, ((val) ? "true" : "false"));
	}

	private static void setIntProperty(String key, int val) {
		setStringProperty(key, Integer.toString(val));
	}

	public static int getCacheTimeout() {
		return getIntProperty("cache.timeout", 5);
	}

	public static void setCacheTimeout(int val) {
		setIntProperty("cache.timeout", val);
	}

	public static String getCharEncoding() {
		return getStringProperty("dm_encoding", "_DEFAULT");
	}

	public static void setCharEncoding(String val) {
		setStringProperty("dm_encoding", val);
	}

	public static boolean isLogFile() {
		return getBooleanProperty("log.file", false);
	}

	public static void setLogFile(boolean val) {
		setBooleanProperty("log.file", val);
	}

	public static boolean isLogFileAppend() {
		return getBooleanProperty("log.file.append", true);
	}

	public static void setLogFileAppend(boolean val) {
		setBooleanProperty("log.file.append", val);
	}

	public static boolean isLogRpc() {
		return getBooleanProperty("log.rpc", false);
	}

	public static void setLogRpc(boolean val) {
		setBooleanProperty("log.rpc", val);
	}

	public static boolean isLogStderr() {
		return getBooleanProperty("log.stderr", false);
	}

	public static void setLogStderr(boolean val) {
		setBooleanProperty("log.stderr", val);
	}

	public static String getLogFilePath() {
		return getStringProperty("log.file.path", null);
	}

	public static void setLogFilePath(String val) {
		setStringProperty("log.file.path", val);
	}

	public static boolean isLogCmds() {
		return getBooleanProperty("log.cmds", false);
	}

	public static void setLogCmds(boolean val) {
		setBooleanProperty("log.cmds", val);
	}

	/**
	 * The list is built once from log.cmds.exc and reused until refresh sets the cache back to
	 * null, so a value written by setLogCmdExclusions is seen only if no list has been cached yet
	 * or after the next reload.
	 */
	public static List getLogCmdExclusions() {
		if (logCmdExclusions == null)
			logCmdExclusions = StringUtils.getAsList(getStringProperty("log.cmds.exc", null));
		return logCmdExclusions;
	}

	public static void setLogCmdExclusions(String val) {
		setStringProperty("log.cmds.exc", val);
	}

	/**
	 * Cached the same way as the exclusion list, from log.cmds.inc, and cleared by the same
	 * reload.
	 */
	public static List getLogCmdInclusions() {
		if (logCmdInclusions == null)
			logCmdInclusions = StringUtils.getAsList(getStringProperty("log.cmds.inc", null));
		return logCmdInclusions;
	}

	public static void setLogCmdInclusions(String val) {
		setStringProperty("log.cmds.inc", val);
	}

	/**
	 * Returns the optimiser hint string; defaults to a single space.
	 */
	public static String getOptimiserHint() {
		// An empty stored value also gives the single space, because the default passed here is
		// non-null.
		return getStringProperty("optimiser_hint", " ");
	}

	public static void setOptimiserHint(String val) {
		setStringProperty("optimiser_hint", val);
	}

	public static String getDimensionsAppName() {
		return getStringProperty("dm_appname", "INETORADMIN");
	}

	public static void setDimensionsAppName(String val) {
		setStringProperty("dm_appname", val);
	}

	public static String getDimensionsAppVer() {
		return getStringProperty("dm_appver", "1");
	}

	public static void setDimensionsAppVer(String val) {
		setStringProperty("dm_appver", val);
	}

	/**
	 * When the key is absent, the local host name is looked up; if that lookup throws, clientNode
	 * stays null and "localhost" is used. The result is stored in props so later calls skip the
	 * lookup, until a reload discards it.
	 */
	public static String getDimensionsClientNode() {
		String clientNode = getStringProperty("dm_client_node", null);
		if (clientNode == null) {
			try {
				clientNode = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe) {
			}
			if (clientNode == null)
				clientNode = "localhost";
			props.setProperty("dm_client_node", clientNode);
		}
		return clientNode;
	}

	public static void setDimensionsClientNode(String val) {
		setStringProperty("dm_client_node", val);
	}

	/**
	 * dm_host may carry a port after a colon; only the text before the first colon is returned, so
	 * "server:672" gives "server".
	 */
	public static String getDimensionsHost() {
		String host = getStringProperty("dm_host", "localhost");
		int at = host.indexOf(':');
		if (at != -1)
			host = host.substring(0, at);
		return host;
	}

	public static void setDimensionsHost(String val) {
		setStringProperty("dm_host", val);
	}

	/**
	 * The port comes from the text after the first colon of dm_host: "server:672" gives 672, while
	 * "server", "server:" or "server:abc" all give 671.
	 */
	public static int getDimensionsPort() {
		int port = 671;
		String host = getStringProperty("dm_host", "localhost");
		int at = host.indexOf(':');
		if (at != -1) {
			String portStr = host.substring(at + 1);
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException nfe) {
			}
		}
		return port;
	}

	public static String getDimensionsConnAlias() {
		return getStringProperty("dm_connalias", null);
	}

	public static void setDimensionsConnAlias(String val) {
		setStringProperty("dm_connalias", val);
	}

	public static boolean getForceSSL() {
		return getBooleanProperty("force_ssl", false);
	}

	public static void setForceSSL(boolean val) {
		setBooleanProperty("force_ssl", val);
	}

	/**
	 * With productUid 42 and dm_ruleid_product true, a stored rule id R gives "R-42"; a productUid
	 * of 0 or a false flag returns R unchanged. The built-in default is returned without '$'
	 * expansion, while a stored value containing '$' is expanded.
	 */
	public static String getDimensionsUploadRuleID(long productUid) {
		String ruleId = getStringProperty("dm_ruleid", "$$mrg");
		if (productUid != 0 && getDimensionsUploadRuleIDProduct()) {
			StringBuffer sb = new StringBuffer(ruleId);
			sb.append("-");
			sb.append(Long.toString(productUid));
			return sb.toString();
		}
		return ruleId;
	}

	public static void setDimensionsUploadRuleID(String val) {
		setStringProperty("dm_ruleid", val);
	}

	public static boolean getDimensionsUploadRuleIDProduct() {
		return getBooleanProperty("dm_ruleid_product", true);
	}

	public static void setDimensionsUploadRuleIDProduct(boolean val) {
		setBooleanProperty("dm_ruleid_product", val);
	}

	/**
	 * -1 is returned both when the key is unset and when its value is not an int.
	 */
	public static int getDimensionsClientCompatFlags() {
		return getIntProperty("dm_client_compat_flags", -1);
	}

	public static void setDimensionsClientCompatFlags(int val) {
		setIntProperty("dm_client_compat_flags", val);
	}

	public static String getTestUser() {
		return getStringProperty("test.login.user", null);
	}

	public static String getTestPassword() {
		// An empty stored password is returned as "", the same as a missing one.
		return getStringProperty("test.login.passwd", "");
	}

	public static String getTestBaseDB() {
		return getStringProperty("test.login.basedb", null);
	}

	public static String getTestHost() {
		// The inner lookup of dm_host is evaluated on every call, so test.login.host falls back to
		// dm_host and then to "localhost", and is split at the first colon like getDimensionsHost.
		String host = getStringProperty("test.login.host", getStringProperty("dm_host", "localhost"));
		int at = host.indexOf(':');
		if (at != -1)
			host = host.substring(0, at);
		return host;
	}

	public static int getTestPort() {
		int port = 671;
		// Uses the same fallback chain and colon rule as getTestHost, defaulting to 671 when no
		// valid port follows the colon.
		String host = getStringProperty("test.login.host", getStringProperty("dm_host", "localhost"));
		int at = host.indexOf(':');
		if (at != -1) {
			String portStr = host.substring(at + 1);
			try {
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException nfe) {
			}
		}
		return port;
	}

	public static String getTestConnAlias() {
		// Falls back to dm_connalias, so the result is null only when both keys are missing.
		return getStringProperty("test.login.connalias", getDimensionsConnAlias());
	}

	/**
	 * The reload happens immediately; a null path leads refresh to install an empty set, so every
	 * getter then returns its default.
	 */
	public static void setPropertiesFile(String propFile) {
		propertiesFile = propFile;
		refresh();
	}

	private Options() {
	}

	/**
	 * Synchronized so that concurrent first reads load the resource only once.
	 */
	private static synchronized void init() {
		if (props == null)
			refresh();
	}

	/**
	 * The leading '/' in the path makes getResource resolve from the classpath root rather than
	 * this class's package; a missing resource installs an empty set.
	 */
	private static synchronized void refresh() {
		URL res = null;
		if (propertiesFile != null) {
			res = Options.class.getResource(propertiesFile);
		}
		Properties newProps = new Properties();
		if (res != null)
			try {
				InputStream is = res.openStream();
				try {
					newProps.load(is);
				} finally {
					// Closing in finally releases the stream even when load throws, and that
					// IOException still reaches the handler below.
					is.close();
				}
			} catch (IOException e) {
				System.err.println(
						(new StringBuffer()).append("darius: cannot load Dimensions connection properties from \"")
								.append(res).append("\"").toString());
				// A failed load keeps the previous props and the cached command lists unchanged. On
				// the first load there are none, so an empty set is used as for a missing resource.
				if (props != null)
					return;
				newProps = new Properties();
			}
		props = newProps;
		// Both cached lists are cleared so that their next reads rebuild them from the newly
		// loaded properties.
		logCmdInclusions = null;
		logCmdExclusions = null;
	}

	/**
	 * Stays null until the first init call, which is how init detects that nothing has been loaded
	 * yet.
	 */
	private static Properties props = null;
	private static List logCmdInclusions = null;
	private static List logCmdExclusions = null;
	/**
	 * Classpath path read by refresh; setPropertiesFile replaces it.
	 */
	private static String propertiesFile = "/solsario/adm/dimensions/Dimensions.properties";
	private static final String DM_APP_NAME = "dm_appname";
	private static final String DM_APP_VER = "dm_appver";
	private static final String DM_CONNALIAS = "dm_connalias";
	private static final String DM_CLIENT_NODE = "dm_client_node";
	private static final String DM_CLIENT_COMPAT_FLAGS = "dm_client_compat_flags";
	private static final String DM_ENCODING = "dm_encoding";
	private static final String DM_HOST = "dm_host";
	private static final String DM_RULEID = "dm_ruleid";
	private static final String DM_RULEID_PRODUCT = "dm_ruleid_product";
	private static final String FORCE_SSL = "force_ssl";
	private static final String CACHE_TIMEOUT = "cache.timeout";
	private static final String LOG_FILE = "log.file";
	private static final String LOG_FILEAPPEND = "log.file.append";
	private static final String LOG_FILEPATH = "log.file.path";
	private static final String LOG_CMDS = "log.cmds";
	private static final String LOG_CMDS_EXC = "log.cmds.exc";
	private static final String LOG_CMDS_INC = "log.cmds.inc";
	private static final String LOG_STDERR = "log.stderr";
	private static final String LOG_RPC = "log.rpc";
	private static final String OPTIMISER_HINT = "optimiser_hint";
	private static final String TEST_USER = "test.login.user";
	private static final String TEST_PASSWORD = "test.login.passwd";
	private static final String TEST_BASEDB = "test.login.basedb";
	private static final String TEST_CONNALIAS = "test.login.connalias";
	private static final String TEST_HOST = "test.login.host";
	private static final String DEFAULT_DM_APP_NAME = "INETORADMIN";
	private static final String DEFAULT_DM_APP_VER = "1";
	private static final String DEFAULT_DM_CLIENT_NODE = "localhost";
	private static final String DEFAULT_DM_HOST = "localhost";
	private static final String DEFAULT_DM_RULEID = "$$mrg";
	private static final int DEFAULT_CACHE_TIMEOUT = 5;
}
