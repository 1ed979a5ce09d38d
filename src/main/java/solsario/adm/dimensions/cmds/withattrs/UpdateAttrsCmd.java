/*
 * Base "WithAttrs.Update" command that updates named attributes of an AdmObject. execute
 * normalises the requested names to a list and moves those not starting with '-' into a list for a
 * lazily created "PutUserDefinedAttrsCmd". It then runs, in order, internalPreExecute, the
 * user-attribute command, and internalPostExecute. Subclasses override the two hooks to handle
 * their own names and return what is left. Any name still left at the end is reported as invalid.
 * The delegate command and the collected user names persist between calls until the object or
 * attribute names are set again.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.system.PasswordAuthPointInfo;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsCmd extends DBIOCmd {
    /**
     * Created on first need and reused; cleared by setAttrValue when the target or name list
     * changes.
     */
    private Cmd _userAttrsCmd = null;
    /**
     * Collects user-defined names without duplicates across execute calls until reset.
     */
    private List _userAttrNames = null;
    public UpdateAttrsCmd() throws AttrException {
        super();
        setAlias("WithAttrs.Update");
        // The object and attribute names are required; Workset is an optional String forwarded to
        // the user-attribute command.
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, (admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) :admObjectClass)));
        setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", true));
        setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, (stringClass == null ? (stringClass = classForName("java.lang.String")) :stringClass)));
    }
    public void validateAttr (String key, AttrDef attrDef, Object value) throws AttrException
    {
        super.validateAttr (key, attrDef, value);
        if (key.equals("-CmdArguments.attributeNames")) {
           // Lets callers pass one name as a plain String; execute wraps it in a one-element list.
           if (!(value instanceof String) && !(value instanceof java.util.List))
              throw new AttrException ("Error: Attribute name should be a singular String or a List of String's",
                                       attrDef, value);
        }
    }
    public Object execute() throws DBIOException, DimBaseException, AdmException
    {
        validateAllAttrs(); // the responsibility of base class
        AdmObject admObj = (AdmObject) getAttrValue ("-CmdArguments.AdmObject");
        String workset = (String) getAttrValue("-CmdArguments.Workset");
        // at first, choose subset of user-defined attributes
        List attrNames = null;
        if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
            attrNames = new ArrayList(1);
            attrNames.add (getAttrValue("-CmdArguments.attributeNames"));
        } else {
            // Always copies into a new list so that removing names below never alters the caller's
            // list.
            attrNames = new ArrayList((java.util.List)getAttrValue("-CmdArguments.attributeNames"));
        }
        String attrName = null;
        for (int i = 0;i < attrNames.size();i++) {
            attrName = (String)attrNames.get(i);
            if (attrName != null && attrName.length() > 0 && attrName.charAt (0) != '-') {
                if (_userAttrNames == null) {
                    _userAttrNames = new ArrayList();
                }
                if (! _userAttrNames.contains (attrName))
                    _userAttrNames.add (attrName);
                // Moving back one index after a removal keeps the next element from being skipped;
                // for ["-a","Color","-b"], "Color" is removed and "-b" is still checked.
                attrNames.remove (i);
                i--;
            }
        }
        if (_userAttrNames != null)
            initUserAttrsCmd (admObj).setAttrValue ("-CmdArguments.attributeNames", _userAttrNames);
        // The hook runs after the user-attribute command is configured but before it executes, so
        // subclass writes happen first.
        attrNames = internalPreExecute (admObj, attrNames);
        // The workset is applied only after the hook, right before the delegate runs.
        if (_userAttrsCmd != null && workset != null)
            _userAttrsCmd.setAttrValue ("-CmdArguments.Workset", workset);
        if (_userAttrsCmd != null) {
            _userAttrsCmd.execute();
        }
        attrNames = internalPostExecute (admObj, attrNames);
        // any attribute left unhandled is invalid
        if (attrNames.size() > 0)
            throw new DimInvalidAttributeException ((String)attrNames.get(0));
        return new AdmResult (new String ("Operation completed"));
    }
    public void setAttrValue (String key, Object value) throws AttrException {
        // Changing the target or the name list drops the cached delegate and names, so a reused
        // command does not carry over stale user attributes.
        if (key.equals ("-CmdArguments.AdmObject") || key.equals ("-CmdArguments.attributeNames")) {
            // reset previous ones
            _userAttrsCmd = null;
            _userAttrNames = null;
        }
        super.setAttrValue (key, value);
    }
    protected Cmd initUserAttrsCmd (AdmObject admObj) throws DBIOException,
                                                              DimBaseException,
                                                              AdmException {
        // Reuses an existing delegate and copies any auth_point_info value onto it on every call.
        if (_userAttrsCmd == null)
            _userAttrsCmd = AdmCmd.getCmd ("PutUserDefinedAttrsCmd", admObj);
        // initialize attributes
        PasswordAuthPointInfo pti_userattrs = (PasswordAuthPointInfo)getAttrValue("-CmdArguments.auth_point_info");
        if (pti_userattrs != null) {
            _userAttrsCmd.setAttrValue ("-CmdArguments.auth_point_info", (PasswordAuthPointInfo)getAttrValue("-CmdArguments.auth_point_info"));
        }
        return _userAttrsCmd;
    }

    /**
     * Default hook handles nothing and returns the names as given; overrides return the names they
     * left unhandled.
     */
    protected List internalPreExecute (AdmObject admObj,
                                       java.util.List attrNames)
                 throws DBIOException, DimBaseException, AdmException {
        return attrNames;
    }
    protected List internalPostExecute (AdmObject admObj,
                                        java.util.List attrNames)
                 throws DBIOException, DimBaseException, AdmException {
        return attrNames;
    }
    static Class admObjectClass;
    static Class stringClass;


/**
 * Turns a missing class into a NoClassDefFoundError.
 */
static Class classForName(String aClassName) {
	try { return Class.forName(aClassName);
	} catch (final ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
}
}
