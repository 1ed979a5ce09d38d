/*
 * Represents a file that belongs to an item and exposes its name, length and checksum, each held
 * as an attribute on the object. Each getter first reads its attribute. Only when that value is
 * null does it build a WithAttrs.Query command for this object naming that one attribute, execute
 * it, and read the attribute again. No failure propagates: a missing value or any exception yields
 * 0 for the numbers and an empty string for the name, which getDisplayId passes straight through.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.Cmd;

public class ItemFile extends Item implements DimFile {
    private static final String CLASS_NAME_SHORT = "Item File";

    public String getShortClassName() {
	return CLASS_NAME_SHORT;
    }

    public ItemFile() {
        super();
    }

    public ItemFile(AdmBaseId admBaseId) throws AdmObjectException {
        super(admBaseId);
    }

    public ItemFile(AdmSpec admSpec) throws AdmObjectException {
        super(admSpec);
    }

    public ItemFile(AdmUid admUid) throws AdmObjectException {
        super(admUid);
    }

    public String getDisplayId() throws AdmObjectException {
        return getFileName();
    }

    /**
     * A stored 0 and an absent or unreadable length both come back as 0, so callers cannot tell
     * them apart. A value that is not a Long fails the cast and is likewise absorbed into 0.
     */
    public long getFileLength() {
	Long retLength = null;

	try {
	    retLength = (Long)getAttrValue("-AdmAttrNames.dimfile_length");
	    if (retLength == null) {
                // The query names only this one attribute, so each getter makes its own round trip
                // when its value is absent.
                Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", this);
                cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.dimfile_length");
                cmd.execute();
		retLength = (Long)getAttrValue("-AdmAttrNames.dimfile_length");
	    }
	}
	catch (Exception e) {
	}

	if (retLength == null)
	    return 0;
	else
	    return retLength.longValue();
    }

    public long getFileCheckSum() {
	Long retCheckSum = null;

	try {
	    retCheckSum = (Long)getAttrValue("-AdmAttrNames.dimfile_check_sum");
	    if (retCheckSum == null) {
                Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", this);
                cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.dimfile_check_sum");
                cmd.execute();
		retCheckSum = (Long)getAttrValue("-AdmAttrNames.dimfile_check_sum");
	    }
	}
	catch (Exception e) {
	}

	if (retCheckSum == null)
	    return 0;
	else
	    return retCheckSum.longValue();
    }

    public String getFileName() {
	String retFileName = null;

	try {
	    retFileName = (String)getAttrValue("-AdmAttrNames.itemfile_filename");
	    if (retFileName == null) {
                Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", this);
                cmd.setAttrValue("-CmdArguments.attributeNames", "-AdmAttrNames.itemfile_filename");
                cmd.execute();
		retFileName = (String)getAttrValue("-AdmAttrNames.itemfile_filename");
	    }
	}
	catch (Exception e) {
	}

	if (retFileName == null)
	    return "";
	else
	    return retFileName;
    }
}
