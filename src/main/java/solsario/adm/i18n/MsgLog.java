package solsario.adm.i18n;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class provides a basic implementation of a message listener that
 * redirects messages sent with the MsgProcessor to a log file or other
 * PrintWriter object.
 */

public class MsgLog implements MsgListener {

    protected PvcsLog m_log;

    protected static String c_outOfMemoryText;

    public MsgLog() throws IOException {
        m_log = new PvcsLog("stdout");
    }

    public MsgLog( String logFile ) throws IOException {
        m_log = new PvcsLog(logFile);
    }

    public MsgLog( PrintWriter out ) {
        m_log = new PvcsLog(out);
    }

    public void message( MsgEvent msgEvent ) {
        Throwable ex = msgEvent.getException();

        // Only the type tag carries the timestamp header. The following text continues on the same
        // line without one.
        m_log.print("["+msgEvent.getMessageTypeDescription()+"]"+" ", true);
        
        if (msgEvent.getAdditionalMessage()!= null) {
            m_log.print(msgEvent.getAdditionalMessage(), false);
            m_log.println();
        }
      
        // Log the details of the message if applicable
        if ( ex != null ) {
            m_log.print( getDescriptiveMessage(ex), false );
            m_log.println();
        }
        
        // Log the the call stack if applicable
        if ( ex != null && (
                            msgEvent.getDisplayCallStack() ||
                            ex instanceof java.lang.RuntimeException ||
                            ex instanceof java.lang.Error
                           ) ) {
            m_log.printStackTrace( ex, false );
            m_log.println();
        }
    }

    /**
     * Returns a descriptive message for the given <code>Throwable</code>.
     */
    static public String getDescriptiveMessage( Throwable x) {
        return getExceptionMessage(x);
    }

    /**
     * Returns the exception message or the class name if the exception
     * argument has no exception message.  For out of memory and class
     * definition errors, an out of memory text is returned instead.
     */
    static public String getExceptionMessage( Throwable x ) {
        // NoClassDefFoundError is reported with the same out-of-memory text as OutOfMemoryError.
        if ( x instanceof java.lang.OutOfMemoryError || x instanceof java.lang.NoClassDefFoundError ) {
            return outOfMemoryText();
        }

        String exceptionMsg = x.getMessage();
        if( exceptionMsg == null || exceptionMsg.length() == 0 ) {
            exceptionMsg = x.getClass().getName();
        }

        return exceptionMsg;
    }
    
    static public String outOfMemoryText(){
        // Looked up once and kept in a static field. Later changes to I18n enabling or locale do
        // not change it, even if lookup was disabled at the first call.
        if ( c_outOfMemoryText == null ) {
            c_outOfMemoryText = I18n.getStr(MsgLog.class, "OUT_OF_MEMORY","You have encountered an out of memory error. Please restart Version Manager and try the operation again. If you continue to have problems, contact your PVCS administrator for further assistance.");
        }
        return c_outOfMemoryText;
    }

}
