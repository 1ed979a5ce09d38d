package solsario.adm.i18n;

import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents a logging facility wherein messages can be sent
 * to a log file or other PrintWriter object.  A timestamp can be written
 * at the beginning of messages sent through this class.  To
 * output the same type of message to another stream, use MsgLog.
 */
public class PvcsLog implements PvcsLogDestination
{
    /**
     * PrintWriter object used to store the logging stream to which data
     * will be sent
     */
    protected PrintWriter   m_out;
    
    /**
     * Print methods write only while this is true and a destination has been set; see enabled().
     */
    protected boolean       m_enabled = true;

    protected int           m_maxSize = -1;

    /**
     * Constructs a Log object that outputs to the specified PrintWriter
     * stream.
     *
     * @param   out  PrintWriter object used to store the logging stream to
     *               which data will be sent.
     */
    public PvcsLog(PrintWriter out) {
        this();
        m_out = out;
    }

    /**
     * Constructs a Log object that outputs to the specified log file.  If the
     * string "stdout" is passed as an argument, the log messages will be
     * sent to stdout.  If the string "stderr" is passed as an argument, the
     * log messages will be sent to stderr.  Otherwise the string is assumed
     * to be the name/path of a file that can be used as the log.
     *
     * @param   logFile  Name of the log file.
     */
    public PvcsLog(String logFile) throws IOException {
        this();
        this.setDestination(logFile);
    }

    /**
     * Constructs a logging facility that can dump messages to a log,
     * input stream or any destination that can be assigned to via the
     * setDestination() method.
     *
     *
     */
    public PvcsLog() {
    }

    /**
     * Set the destination for logs
     * @ param  destination - can be "stdout", "stderr" or a file name
     *
     */
    public void setDestination(String destination) throws IOException {
        // The names are compared case-insensitively, so "STDERR" also selects standard error. Any
        // other string is a file path, opened in append mode so existing log content is kept.
        // Autoflush on PrintWriter flushes only on println, so text from print stays buffered
        // until a line ends.
        if (destination.equalsIgnoreCase("stdout"))
            m_out = new PrintWriter(
                        new BufferedWriter(new FileWriter(
                            FileDescriptor.out)),
                        true);
        else if (destination.equalsIgnoreCase("stderr"))
            m_out = new PrintWriter(
                        new BufferedWriter(new FileWriter(
                            FileDescriptor.err)),
                        true);
        else
            m_out = new PrintWriter(
                        new BufferedWriter(new FileWriter(destination, true)),
                            true);
    }

    /**
     *
     * @return the PrintWriter object
     */
    public PrintWriter getWriter() {
        return m_out;
    }

    /**
     * Prints out a log message with a timestamp.
     *
     * @param   s   string to be sent to log stream.
     */
    public void print(String s) {
        print(s, true);
    }

    /**
     * Print out a log message with an optional timestamp.
     *
     * @param   s   string to be sent to log stream.
     * @param   showHeader   boolean True means a header and timestamp are
     *                       written out to the stream.
     */
    public void print(String s, boolean showHeader) {
        if (enabled()) {
            if (showHeader) {
                printHeader();
            }
            m_out.print(s);
        }
    }

    /**
     * Outputs a newline terminator to the stream.
     */
    public void println() {
        if (enabled()) {
            m_out.println();
        }
    }

    /**
     * Prints out a log message with a timestamp.
     *
     * @param   s   string to be sent to log stream.
     */
    public void println(String s) {
        println(s, true);
    }

    /**
     * Prints out a log message with an optional timestamp.
     *
     * @param   s   string to be sent to log stream.
     * @param   showHeader   boolean True means a header and timestamp are
     *                       written out to the stream.
     */
    public void println(String s, boolean showHeader) {
        if (enabled()) {
            if (showHeader) {
                printHeader();
            }
            m_out.println(s);
        }
    }

    /**
     * Prints the header containing most recent system date and time.
     */
    public void printHeader() {
        // The header is just the timestamp followed by one space.
        m_out.print(getCurrentDateTime() + " ");
    }

    /**
     * Prints a stack trace of the Throwable argument.
     *
     * @param    x  the Throwable from which the stack trace is taken.
     */
    public void printStackTrace(Throwable x) {
        this.printStackTrace(x, true);
    }

    /**
     * Prints a stack trace of the Throwable argument, optionally displaying
     * a timestamp.
     *
     * @param    x  the Throwable from which the stack trace is taken.
     * @param    showHeader   boolean True means a header and timestamp are
     *                        written out to the stream.
     */
    public void printStackTrace(Throwable x, boolean showHeader) {
        if (enabled()) {
            if (showHeader) {
                printHeader();
            }
            // The trace goes to this log's writer, not to standard error.
            x.printStackTrace(m_out);
        }
    }

    /**
     * Enables logging (via print) of all subsequent operations until disabled.
     */
    public void enable() {
        m_enabled = true;
    }

    /**
     * Disables logging (via print) of all subsequent operations until enabled.
     */
    public void disable() {
        m_enabled = false;
    }

    /**
     * Returns true if logging is enabled.
     */
    public boolean enabled() {
        // A log built with the no-argument constructor silently drops print output until
        // setDestination is called.
        return (m_enabled && m_out != null);
    }

    /**
     * A utility function to get the current system date and time.
     * The format is "HH:mm:ss MMM.dd.yy".
     *
     * @return A string containing the current date and time in the specified
     *         format.
     */
    protected String getCurrentDateTime() {
        // 24-hour time, then the abbreviated month name, two-digit day and two-digit year.
        String format = "HH:mm:ss MMM.dd.yy";
        DateFormat formatter;
        Date currentTime;

        currentTime = new Date(System.currentTimeMillis());
        // A new formatter is made on each call, so no SimpleDateFormat state is shared between
        // threads. The month name follows the current JVM default locale, which I18n may change
        // temporarily during a lookup.
        formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(currentTime);
    }
}
