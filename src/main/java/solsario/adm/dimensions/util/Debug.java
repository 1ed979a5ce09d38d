package solsario.adm.dimensions.util;

import com.serena.dmnet.DmNetFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Debug facility class for use by Darius.  Provides internal
 * debugging via a push model to methods that place output onto
 * traditional output streams (like System.err) or debug output
 * files.
 */
public final class Debug
{
	/**
	 * Method which sets up the default loggers if it has not yet
	 * been done.
	 */
	private static final void addDefaultLoggers()
	{
		// Double-checked: once the volatile flag is set, the lock is skipped. The inner test stops
		// two threads that both saw false from adding the loggers twice.
		if (!_addedDefaultLoggers)
		{
			synchronized (_loggers)
			{
				if (!_addedDefaultLoggers)
				{
					// Options are read only once; later changes to them neither add nor remove
					// default loggers.
					if (Options.isLogFile())
					{
						final Debug.Logger logger =
							new Debug.FileLogger(
								Options.getLogFilePath(),
								Options.isLogFileAppend());

						addLogger(logger);
					}

					if (Options.isLogStderr())
					{
						final Debug.Logger logger =
							new Debug.PrintStreamLogger(System.err);

						addLogger(logger);
					}

					// Set even when neither logger is configured, in which case logging stays a
					// no-op.
					_addedDefaultLoggers = true;
				}
			}

			_addedDefaultLoggers = true;
		}
	}

	/**
	 * Add a Logger to the list of Loggers.
	 *
	 * @param logger Logger to add
	 */
	static final void addLogger(final Logger logger)
	{
		synchronized (_loggers)
		{
			_loggers.add(logger);
		}
	}

	/**
	 * Remove a Logger from the list of Loggers.
	 *
	 * @param logger Logger to remove
	 */
	static final void removeLogger(final Logger logger)
	{
		synchronized (_loggers)
		{
			_loggers.remove(logger);
		}
	}

	/**
	 * Determines if the Debug class is enabled.  Returns true if
	 * it is; false otherwise.
	 *
	 * @return true if logging is being enabled; false otherwise
	 */
	public static final boolean isEnabled()
	{
		if (!_addedDefaultLoggers)
		{
			addDefaultLoggers();
		}

		boolean ret = false;

		// The unlocked emptiness check is only a fast exit; the scan itself runs under the lock.
		if (!_loggers.isEmpty())
		{
			synchronized (_loggers)
			{
				for (final Iterator it = _loggers.iterator();
						it.hasNext();)
				{
					final Debug.Logger logger = (Debug.Logger) it.next();

					// A logger that disabled itself after an I/O failure no longer counts.
					if (logger.isEnabled())
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Hook which sends printable string to all debug loggers.
	 * If the Debug class is not enabled, nothing occurs.
	 */
	public static final void println(final String s)
	{
		Debug.log(s);
	}

	/**
	 * Hook which sends Throwable object details to all debug
	 * loggers.  If the Debug class is not enabled, nothing occurs.
	 */
	public static final void println(final Throwable e)
	{
		Debug.log(e);
	}

	/**
	 * Default hook which sends Object details (via toString()) to
	 * all debug loggers.  If the Debug class is not enabled, nothing
	 * occurs.
	 */
	public static final void println(final Object o)
	{
		Debug.log(o);
	}

	/**
	 * Sets the log file for the DmNet layer.
	 *
	 * @param file full pathname of the log file to set
	 * @param logLevel logging level
	 */
	public static final void setDmNetLogFile(final String file, final int logLevel)
	{
	    DmNetFacade.setDebugLogFile(file, logLevel);
	}

	/**
	 * Log a String to all the loggers.  For internal use within
	 * this class.
	 *
	 * @param s String to log
	 */
	private static final void log(final String s)
	{
		if (!_addedDefaultLoggers)
		{
			addDefaultLoggers();
		}

		if (!_loggers.isEmpty())
		{
			// Each logger is called while the _loggers lock is held, which also serializes use of
			// the shared _df.
			synchronized (_loggers)
			{
				for (final Iterator it = _loggers.iterator();
						it.hasNext();)
				{
					final Debug.Logger logger = (Debug.Logger) it.next();

					if (logger.isEnabled())
					{
						// Loggers receive lines in the order they were added.
						logger.log(s);
					}
				}
			}
		}
	}

	/**
	 * Log a Throwable object to all the loggers.  This creates
	 * the string to log and calls the log(String) method.
	 *
	 * @param e Throwable object to log
	 */
	private static final void log(final Throwable e)
	{
		if (e != null)
		{
			// A null message prints as the text null.
			Debug.log("Throwable(" + e.getClass().getName()
				+ ")=\"" + e.getMessage()
				+ "\", stacktrace=" + getStackTrace(e));
		}
		else
		{
			Debug.log("Throwable(null)");
		}
	}

	/**
	 * Log an Object to all the loggers.  This creates
	 * the string to log and calls the log(String) method.
	 *
	 * @param o Object to log
	 */
	private static final void log(final Object o)
	{
		if (o != null)
		{
			Debug.log("Object(" + o.getClass().getName()
				+ ")=\"" + o.toString() + "\"");
		}
		else
		{
			Debug.log("Object(null)");
		}
	}

	/**
	 * Dummy constructor which prevents the object creation of
	 * this class.
	 */
	private Debug()
	{
		super();
	}

	/**
	 * Hook which retrieves the stacktrace of a Throwable
	 * object as a String.
	 *
	 * @param e Throwable object in question
	 */
	private static final String getStackTrace(final Throwable e)
	{
		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);

		e.printStackTrace(printWriter);

		printWriter.close();

		try
		{
			stringWriter.close();
		}
		catch (final IOException ioe)
		{
			;
		}

		return stringWriter.toString();
	}

	/**
	 * Retrieves the current time string (as year-month-day-hour-min-sec).
	 */
	private static final String getCurrentTime()
	{
		// SimpleDateFormat is not thread-safe; the logging path reaches it only under the _loggers
		// lock.
		return _df.format(new Date());
	}

	/**
	 * Used for formatting and getting the current time in a
	 * specific format.
	 */
	private static final DateFormat _df =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss,SSSz",Locale.US);

	/**
	 * The List of loggers to send debug information to
	 */
	private static final List _loggers = new ArrayList();

	/**
	 * Whether the default loggers have been added
	 */
	private static volatile boolean _addedDefaultLoggers = false;

	/**
	 * Class which acts as an abstraction for all Loggers, which
	 * can be used by the Debug class (see
	 * <code>addLogger(Logger)</code> and
	 * <code>removeLogger(Logger)</code>) to log out String
	 * information.
	 */
	static interface Logger
	{
		/**
		 * Request to log a specific String to the Logger.
		 *
		 * @param line String to output
		 */
		public void log(String line);

		/**
		 * Whether the Logger is enabled
		 */
		public boolean isEnabled();
	}

	/**
	 * FileLogger class which logs out String information to
	 * a file.
	 */
	static final class FileLogger implements Logger
	{
		/**
		 * Default constructor
		 *
		 * @param fn String file full-pathname to log to
		 * @param append whether to append to the file if it
		 * already exists
		 */
		FileLogger(final String fn, final boolean append)
		{
			_fn = fn;
			_append = append;
		}

		/**
		 * Performed the actual logging to the file.
		 *
		 * @param line String to output
		 */
		public final synchronized void log(final String line)
		{
			if (!_disabled)
			{
				try
				{
					// The file is opened lazily on the first line, so a logger that never logs
					// creates no file.
					if (_pw == null)
					{
						init(); // initialiser

						if (_disabled) // could be disabled in init()
						{
							return;
						}
					}

					if (_pw != null)
					{
                        _pw.println("[darius/"
                            + Thread.currentThread().getName()
                            + "/" + getCurrentTime() + "] " + line);
					}

					// Forces each line to disk before returning, at the cost of one sync per line.
					if (_os != null)
					{
						_os.getFD().sync();
					}
				}
				catch (final IOException ioe)
				{
					System.err.println("darius: FileLogger exception " + ioe);
					// Any I/O error disables this logger for good, and later lines are dropped.
					dispose();
				}
			}
		}

		/**
		 * Get whether the FileLogger is enabled.
		 *
		 * @return whether the FileLogger is enabled
		 */
		public final synchronized boolean isEnabled()
		{
			return !_disabled;
		}

		/**
		 * Perform extra clean-up on a disabling condition.
		 */
		private final synchronized void dispose()
		{
			// Clearing the name keeps init from reopening the file.
			_fn = null;
			_append = false;

			if (_pw != null)
			{
				_pw.close();
				_pw = null;
			}

			if (_os != null)
			{
				try
				{
					_os.close();
				}
				catch (final IOException ioe)
				{
					;
				}

				_os = null;
			}

			_disabled = true;
		}

		/**
		 * Initialise the FileLogger; on failure to open the file,
		 * numbered variants of the file name are tried.
		 */
		private final synchronized void init()
		{
			// No reopen attempt once disposed.
			if ((_pw == null) && _disabled)
			{
				return;
			}

			if ((_fn == null) || _fn.equals(""))
			{
				// Reported on stderr regardless of the logging state.
				System.err.println
				("darius: FileLogger filename not specified");

				dispose();

				return;
			}

			File f = null;
			int index = 0;
			String fn = _fn;

			// Up to 100 attempts. If "debug.log" cannot be opened, "debug.log1", "debug.log2" and
			// so on up to "debug.log99" are tried, with the number appended directly.
			while ((_pw == null) && (index < 100))
			{
				try
				{
					f = new File(fn);
					f.createNewFile();

					// _append decides whether an existing file is extended or truncated.
					_os = new FileOutputStream(fn,_append);
					_pw = new PrintWriter(StringUtils.createUTF8EncodingWriter(_os),true);
				}
				catch (final Exception e)
				{
					f = null;
					_os = null;
					_pw = null;
					fn = _fn + Integer.toString(++index);
				}
			}

			fn = null;

			// When every name fails, the logger disables itself without a message.
			if (_pw == null)
			{
				dispose();

				return;
			}
		}

		/**
		 * The name of the file to log to
		 */
		private String _fn;

		/**
		 * Whether to append to the file if the file exists
		 */
		private boolean _append;

		/**
		 * The stream we wrap in the our PrintWriter
		 */
		private FileOutputStream _os = null;

		/**
		 * The writer responsible for performing the actual
		 * logging (the file referenced by _fn).
		 */
		private PrintWriter _pw = null;

		/**
		 * Whether the FileLogger is disabled.
		 */
		private boolean _disabled = false;
	}

	/**
	 * PrintStreamLogger class which logs out String
	 * information to a PrintStream (like System.err,
	 * System.out or some override)
	 */
	static final class PrintStreamLogger implements Logger
	{
		/**
		 * Constructor which requires a PrintStream object.
		 * May be initialised with null; however, a valid object
		 * is required in order for the class to remain enabled.
		 *
		 * @param ps PrintStream to log to
		 */
		PrintStreamLogger(final PrintStream ps)
		{
			// _ps is per instance, so this sets the stream for this logger only.
			_ps = ps;
		}

		/**
		 * Performed the actual logging to the PrintStream.
		 *
		 * @param line String to output
		 */
		public final synchronized void log(final String line)
		{
			if (!_disabled)
			{
				if (_pw == null)
				{
					init(); // initialiser

					if (_disabled) // could be disabled in init()
					{
						return;
					}
				}

				if (_pw != null)
				{
                    // Fields are separated by '|' here and by '/' in FileLogger.
                    _pw.println("[darius|"
                            + Thread.currentThread().getName()
                            + "|" + getCurrentTime() + "] " + line);

					_pw.flush();
				}
			}
		}

		/**
		 * Get whether the PrintStreamLogger is enabled.
		 *
		 * @return whether the PrintStreamLogger is enabled
		 */
		public final synchronized boolean isEnabled()
		{
			return !_disabled;
		}

		/**
		 * Perform extra clean-up on a disabling condition.
		 */
		private final synchronized void dispose()
		{
			_disabled = true;

			if (_pw != null)
			{
				_pw.flush();
				_pw = null;
			}

			if (_ps != null)
			{
				// The stream is only dropped, not closed, so System.err stays usable elsewhere.
				_ps = null;
			}
		}

		/**
		 * Initialise the PrintStreamLogger by wrapping the
		 * PrintStream in a UTF-8 writer.
		 */
		private final synchronized void init()
		{
			if (_ps == null)
			{
				// Reported on stderr regardless of the logging state.
				System.err.println
				("darius: PrintStreamLogger stream not specified");

				dispose();

				return;
			}

			// A null writer leaves _pw null, and the check below then disables the logger.
			Writer w = StringUtils.createUTF8EncodingWriter(_ps);

			if (w != null)
			{
				_pw = new PrintWriter(w,true);
				w = null;
			}

			if (_pw == null)
			{
				dispose();

				return;
			}
		}

		/**
		 * The PrintStream we are to log to.
		 */
		private PrintStream _ps = null;

		/**
		 * The writer responsible for performing the actual
		 * logging (wraps _ps).
		 */
		private PrintWriter _pw = null;

		/**
		 * Whether the PrintStreamLogger is disabled.
		 */
		private boolean _disabled = false;
	}
}
