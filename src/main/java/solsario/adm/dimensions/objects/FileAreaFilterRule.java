/*
 * Represents one rule of a file area filter, identified by a pair of numeric uids: the filter's
 * and the rule's. The two-string constructor joins them as "filter:rule", and setAdmSpec splits
 * that text at the first colon, parses both halves as Long and stores them in the area_filter_uid
 * and area_filter_rule_uid attributes. getAdmSpec and getDisplayId rebuild the same
 * colon-separated form, the first from local attribute values and the second through AdmHelperCmd.
 * The Class for this type is loaded once and cached statically.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;

public class FileAreaFilterRule extends AdmUidObjectImpl
{
    private static final String CLASS_NAME_SHORT = "Area Filter Rule";

    public FileAreaFilterRule()
    {
    }

 
    public FileAreaFilterRule(AdmBaseId admOid) throws AdmObjectException
    {
        super(admOid);
    }

    
    public FileAreaFilterRule(AdmSpec admSpec) throws AdmObjectException
    {
        super(admSpec);
    }

    
    public FileAreaFilterRule( final AdmUid admUid) throws AdmObjectException
    {
        super(admUid);
    }


    
    public FileAreaFilterRule(final String areaFilterId, final String areaFilterRuleId) throws AdmObjectException
    {
        // Starts with no spec so that the joined id is parsed by this class's setAdmSpec: ("12",
        // "34") becomes "12:34".
        super();
        setAdmSpec(new AdmSpec(areaFilterId + ":" + areaFilterRuleId,
        	(fileAreaFilterRuleClass==null)?(fileAreaFilterRuleClass=loadClass("solsario.adm.dimensions.objects.FileAreaFilterRule")):fileAreaFilterRuleClass));
    }

	
    public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
    {
        super.setAdmSpec(admSpec);
        // Format errors below are reported with unchecked exceptions rather than
        // AdmObjectException.
        String spec = admSpec.getSpec();
        if (spec == null) 
        {
			Debug.println("FileAreaFilterRule.setAdmSpec() Error: object specification is null.");
			throw new java.lang.NullPointerException("FileAreaFilterRule.setAdmSpec() Error: object specification is null.");
        }
        else 
        {
        	// The specification is in the form <filter uid>:<filter rule uid>, for example: 123456:56789
        	int colonIndex = spec.indexOf((int)':');
        	// A spec without any colon, such as "123456", cannot be split and is rejected.
        	if (colonIndex == -1) 
        	{
        		throw new java.lang.IllegalArgumentException("FileAreaFilterRule.setAdmSpec() Error: invalid object specification format.");
        	}
        	else
        	{
        		String areaFilterUidStr = null;
				String areaFilterRuleUidStr = null;
        		// An empty part leaves its string null, so ":56789" and "123456:" are both
        		// rejected below.
        		if (colonIndex > 0)
        			areaFilterUidStr = spec.substring(0,colonIndex);
        		if (colonIndex < spec.length()-1)
        			areaFilterRuleUidStr = spec.substring(colonIndex+1);

	        	if (areaFilterUidStr == null || areaFilterRuleUidStr == null)
	        		throw new java.lang.IllegalArgumentException("FileAreaFilterRule.setAdmSpec() Error: invalid object specification format.");
	        	
				// Everything after the first colon is the rule part, so "1:2:3" yields "2:3",
				// which fails Long parsing and is reported as IllegalArgumentException.
				try
				{
		        	Long areaFilterUid = new Long(areaFilterUidStr);
		        	Long areaFilterRuleUid = new Long(areaFilterRuleUidStr);
					// Both attributes are set only after both numbers parse, so a bad rule uid
					// leaves neither attribute changed.
					setAttrValue("-AdmAttrNames.area_filter_uid",areaFilterUid);
					setAttrValue("-AdmAttrNames.area_filter_rule_uid",areaFilterRuleUid);
	        	}
	        	catch (NumberFormatException nfe)
	        	{
					throw new java.lang.IllegalArgumentException("FileAreaFilterRule NumberFormatException: invalid object specification format.");
	        	}
        	}
        }
    }

	
	public AdmSpec getAdmSpec() throws AdmObjectException
    {
	    super.getAdmSpec();
	    Object areaFilterUid = getAttrValue("-AdmAttrNames.area_filter_uid");
	    Object areaFilterRuleUid = getAttrValue("-AdmAttrNames.area_filter_rule_uid");
	    // String concatenation turns an unset attribute into "null", so an object with neither uid
	    // set yields "null:null".
	    String spec = areaFilterUid + ":" + areaFilterRuleUid;
	    _admSpec.setSpec(spec);
	    _admSpec.setObjType(getClass());
	    return _admSpec;
    }


	
	public String getDisplayId() throws AdmObjectException
    {
    	String strId = "";
    	try
    	{
    		// Values come from AdmHelperCmd; on AdmException the error is logged and "" is
    		// returned rather than a partial id.
    		String areaFilterUid = AdmHelperCmd.getAttributeValue(this,"-AdmAttrNames.area_filter_uid").toString();
    		String areaFilterRuleUid = AdmHelperCmd.getAttributeValue(this,"-AdmAttrNames.area_filter_rule_uid").toString();
    		strId = areaFilterUid + ":" + areaFilterRuleUid;
    	}
    	catch (AdmException admex)
    	{
			Debug.println("FileAreaFilterRule.getDisplayId(): Exception - " + admex.toString());
    	}
	    return strId;
    }

    
    public String getShortClassName()
    {
        return CLASS_NAME_SHORT;
    }
    
    // Resolved on first use
    static Class fileAreaFilterRuleClass = null;
    
	
	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so it can be used inside
	 * the constructor's argument expression.
	 */
	static Class loadClass( String c)
	{
	    try
	    {
	        return Class.forName(c);
	    }
	    catch( ClassNotFoundException e)
	    {
	        throw new NoClassDefFoundError( e.getMessage());
	    }
	}
	

}
