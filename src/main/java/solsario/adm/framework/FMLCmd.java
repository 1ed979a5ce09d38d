package solsario.adm.framework;

import solsario.adm.exception.AdmException;

/**
 * The FML Cmd base class. This class does nothing but facilitates
 *  processing XML documents loaded by an FMLProcessor.
 */

public class FMLCmd extends AbstractCmd {
public FMLCmd(String alias, String put){
	try {
		setAlias(alias);
		if(put != null) setAttrValue("put",put);
	}
	catch (Exception e) {}
}
/**
 * Checks the attribute against its AttrDef.
 * @exception solsario.adm.framework.AttrException
 */
public void validateAttr(String attrName, AttrDef attrDef, Object actualValue) throws AttrException {
	setAttrDefValidationState(attrName, true);
}
/**
 * Runs the Cmd.  Returns an Object representing the
 * results from the execution or null if there are no
 * results.
 *
 * @return Object -- the results from the execution.  May be null.
 */
public Object execute() throws AdmException {
	return null;
}
}
