package solsario.adm.framework;

import java.util.List;
import java.util.Vector;

import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

/**
 * Representation of the Abstract base class implementation of an executable command
 * This is a base helper class for implementations of the Command interface
 */
public abstract class AbstractCmd extends ValidatedAttrContainerImpl implements Cmd {
  /** List of CmdExecutionListeners that are registered with this class */
  private transient List _cmdExecutionListeners = null;

  /** flag to determine if the command can be cancelled while execute is running */
  private boolean _canCancel = false;
  /**
   * Only a subclass can enable cancelling. It is off by default, which makes cancel() return at
   * once.
   */
  protected void setCanCancel(boolean canCancel) {_canCancel = canCancel;}
  public boolean canCancel() { return _canCancel; }

  /**
   * unique name alias for this command object
   */
  private String _alias = null;
  public void setAlias(String alias) { _alias = alias; }
  public String getAlias() {
    // Without an explicit alias, the fully qualified class name serves as the alias.
    if (_alias == null) { return this.getClass().getName(); }
    return _alias;
  }

  /**
   * Validate a user supplied argument before setting the argument
   * @param name The Attr name to be validated
   * @param attrDef The Attr of the container
   * @param attrValue The new Attr value to be validated
   * @exception AttrException if the new value is not valid
   */
  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);

    if (attrValue == null && attrDef instanceof CmdArgDef && ((CmdArgDef)attrDef).isMandatory()) {
      Thread.dumpStack();
      // super.validateAttr has already marked it valid
      setAttrDefValidationState(name, false);
      throw new AttrException("Mandatory value not specified for Attr " + name, attrDef, attrValue);
    }
  }

  /**
   * Execute this Cmd with the specified arguments
   * This abstract class does not implement this method
   */
  public abstract Object execute() throws AdmException;

  /**
   * This method can be called to get an array of currently required CmdArgDefs
   * @return <code>Vector</code> of CmdArgDef currently required by this object
   */
  public List getRequiredCmdArgDefs() {
    // Get a list of the allowed AttrDefs in this object
    List attrDefs = getAllAttrDefs();
    // Null means no definitions were ever set. An empty result means none are mandatory.
    if (attrDefs == null) { return null; }

    AttrDef attrDef = null;
    List ret = new Vector();
    for (int i = 0; i < attrDefs.size(); i++) {
      attrDef = (AttrDef)attrDefs.get(i);
      // Only CmdArgDef entries carry a mandatory flag, so plain AttrDefs are never listed. Order
      // follows the definition store and is not fixed.
      if (attrDef != null && attrDef instanceof CmdArgDef && ((CmdArgDef)attrDef).isMandatory()) {
        ret.add(attrDef);
      }
    }
    return ret;
  }

    /**
     * Cancel the current executing command
     * This is a default implementation that does nothing.
     * Service specific command instances will need to override this method
     * to be able to cancel commands.
     */
    public void cancel() {
      // this command/application doesn't support cancel
      if (! canCancel()) { return; }
    }

    /**
     * Add the specified CmdExecutionListener to receive
     * command execution events from this command
     * @param l <code>CmdExecutionListener</code> to add
     */
    public synchronized void addCmdExecutionListener(CmdExecutionListener l) {
        if (l == null) { return; }

        // Created lazily. The field is transient, so after deserialization it stays null until the
        // next add.
        if (_cmdExecutionListeners == null) {
            _cmdExecutionListeners = new Vector();
        }

        // A listener is registered at most once, so it receives each event once.
        if (! _cmdExecutionListeners.contains(l)) {
            _cmdExecutionListeners.add(l);
        }
    }

    /**
     * Remove the specified CmdExecutionListener to no longer receive
     * command execution events from this command
     * @param l <code>CmdExecutionListener</code> to remove
     */
    public synchronized void removeCmdExecutionListener(CmdExecutionListener l) {
        if (l == null) { return; }
        // Nothing to remove when no listener was ever added.
        if (_cmdExecutionListeners == null) { return; }

        if (_cmdExecutionListeners.contains(l)) {
            _cmdExecutionListeners.remove(l);
        }
    }

    /**
     *
     * @param source Object that is generating the event
     * @param cmd The current command being executed
     * @return event handler status
     */
    protected int fireExecutionEvent(Object source, Cmd cmd) {
        // Defaults are no user data and status 0.
        return fireExecutionEvent(source, cmd, null, 0);
    }

    /**
     *
     * @param source Object that is generating the event
     * @param cmd The current command being executed
     * @return event handler status
     */
    protected int fireExecutionEvent(Object source, Cmd cmd, Object userData) {
        return fireExecutionEvent(source, cmd, userData, 0);
    }

    /**
     * This method should be called whenever the cmd state changes
     * @param source Object that is generating the event
     * @param cmd The current command being executed
     * @param status The status type of event
     */
    protected int fireExecutionEvent(Object source, Cmd cmd, int status) {
        return fireExecutionEvent(source, cmd, null, status);
    }

    /**
     * This method should be called whenever the cmd state changes
     * @param source Object that is generating the event
     * @param cmd The current command being executed
     * @param userData user specified data object
     * @param status The status type of event
     */
    protected int fireExecutionEvent(Object source, Cmd cmd, Object userData, int status) {
        // A retStatus of -2 means no listener has answered yet.
        int i = 0, retStatus = -2, curStatus = 0;

        // With no command or no listener list, the result is 0.
        if (cmd == null) { return 0; }
        List listeners;
        synchronized (this) {
            if (_cmdExecutionListeners == null) { return 0; }
            listeners = new Vector(_cmdExecutionListeners);
        }

        // Listeners are asked in registration order, and the result depends on it. Answers 1,1
        // give 1. Answers 1,2 give 2. Answers 0,-2 give -2. Answers 1,0,2 give 0, and the third
        // listener is never asked.
        for (i = 0; i < listeners.size(); i++) {
            curStatus = ((CmdExecutionListener)listeners.get(i)).cmdExecutionEvent(source, cmd, userData, status);

            // a listener returning -2 decides the result for all
            if (curStatus == -2) {
                return -2;
            }
            // a listener returning 2 decides the result for all
            if (curStatus == 2) {
                return 2;
            }

            // -2 in retStatus means no status collected yet
            if (retStatus == -2) {
                retStatus = curStatus;
            } else {
                if (retStatus != curStatus) {
                    // The first disagreement ends the loop with 0, and listeners after it are not
                    // notified.
                    return 0;
                }
            }
        }

        // Only reached when the list exists but is empty, for example after every listener was
        // removed.
        if (retStatus == -2) {
            return 0;
        }

        return retStatus;
    }

    /**
     * Set the value of a command line argument
     * @see CmdArg
     * @see CmdArgDef
     * @see CmdLineArgSupportImpl
     * @see CmdLineArgSupport
     * @param name The name of the CmdArg (as set in the AttrDef)
     * @param value New value to set or null to "unset/clear"
     */
    public void setCmdArgValue(String name, Object value)
                throws AdmObjectException, CmdArgException
    {
      try {
        setAttrValue(name, value);
      } catch (AttrException e) {
        // Only the text of the AttrException is carried over, not the exception itself.
        throw new AdmObjectException(e.toString());
      }
    }

    /**
     * Get the value of a command line argument
     * @see CmdArg
     * @see CmdArgDef
     * @see CmdLineArgSupportImpl
     * @see CmdLineArgSupport
     * @param name Name of the CmdArg (as set in the AttrDef)
     * @return Value of a command line argument
     */
    public Object getCmdArgValue(String name)
                  throws AdmObjectException
    {
      try {
        return getAttrValue(name);
      } catch (AttrException e) {
        throw new AdmObjectException(e.toString());
      }
    }

    /**
     * Set the definition of command line argument
     * @see CmdArg
     * @see CmdArgDef
     * @see CmdLineArgSupport
     * @see CmdLineArgSupportImpl
     * @param name Name of the CmdArg
     * @param def Definition object for the CmdArg
     */
    public void setCmdArgDef(String name, CmdArgDef def)
                 throws AdmObjectException
    {
      try {
        setAttrDef(name, def);
      } catch (AttrException e) {
        throw new AdmObjectException(e.toString());
      }
    }

    /**
     * Get the definition of command line argument
     * @see CmdArg
     * @see CmdArgDef
     * @see CmdLineArgSupport
     * @see CmdLineArgSupportImpl
     * @param name Name of the CmdArg
     * @return Definition object for the CmdArg
     */
    public CmdArgDef getCmdArgDef(String name)
                     throws AdmObjectException
    {
      try {
        // A definition that is not a CmdArgDef raises ClassCastException, which is not wrapped.
        return((CmdArgDef)getAttrDef(name));
      } catch (AttrException e) {
        throw new AdmObjectException(e.toString());
      }
    }
}
