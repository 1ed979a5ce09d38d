/*
 * Updates attributes of an item, baseline, change document, part, product, user or work set by
 * building and running up to two update commands. execute first builds a base command from the
 * object's type and spec through getCmdStringfromObj. When attribute names are given, it appends
 * their text, runs the inherited execute and resets _cmdStr. It then appends qualifiers for
 * format, description and the work-set flags, and runs again only if at least one of them was set.
 * The result of the last run is returned, or null if neither ran.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Baseline;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.ItemFile;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.userattrs.AttributeDefinition;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class PutUserDefinedAttrsCmd extends RPCExecCmd
{
	public PutUserDefinedAttrsCmd()  throws AttrException {
			setAlias("PutUserDefinedAttrsCmd");
			// Each Class is resolved once and cached in a static field; the string and boolean
			// caches are shared by several arguments.
			setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, admObjectClass == null ? (admObjectClass = classForName("solsario.adm.dimensions.objects.core.AdmObject")) : admObjectClass));
            // attributeNames is registered without a type, so validateAttr checks its type itself.
            setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false));
            setAttrDef(new CmdArgDef("-AdmAttrNames.format", false, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.description", false, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_branch", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_enforced_rev", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_trunk", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_parallel_extract", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_manual_deployment", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-AdmAttrNames.wset_is_copy_on_deploy", false, booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass));
            setAttrDef(new CmdArgDef("-CmdArguments.Workset", false, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass));		
    	
	}
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException  {
        super.validateAttr(name, attrDef, attrValue);
        
        if(name.equals("-CmdArguments.AdmObject"))
        {
        	if(!(attrValue instanceof Item) && !(attrValue instanceof Baseline) && !(attrValue instanceof ChangeDocument) && !(attrValue instanceof Part) && !(attrValue instanceof Product) && !(attrValue instanceof User) && !(attrValue instanceof WorkSet))
        		throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        }
        else if(name.equals("-CmdArguments.attributeNames"))
        {
        	// Only the container type is checked: null, a String or a List. The elements of a List
        	// are not checked.
        	if(!(attrValue == null || attrValue instanceof String || attrValue instanceof List))
        		throw new AttrException("Error: Attribute name should be a single String or a List of Strings", attrDef, attrValue);
        }
    }
	

	public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException  {
		validateAllAttrs();
    	AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    	
    	//  not mandatory parameters
        String format = (String)getAttrValue("-AdmAttrNames.format");
        String desc = (String)getAttrValue("-AdmAttrNames.description");
        Boolean isBranch = (Boolean)getAttrValue("-AdmAttrNames.wset_is_branch");
        Boolean isEnforcedRev = (Boolean)getAttrValue("-AdmAttrNames.wset_is_enforced_rev");
        Boolean isManualDeployment = (Boolean)getAttrValue("-AdmAttrNames.wset_is_manual_deployment");
        Boolean isCopyOnDeployment = (Boolean)getAttrValue("-AdmAttrNames.wset_is_copy_on_deploy");
        Boolean isTrunk = (Boolean)getAttrValue("-AdmAttrNames.wset_is_trunk");
        Boolean isParallelExtract = (Boolean)getAttrValue("-AdmAttrNames.wset_is_parallel_extract");
        String workset = (String)getAttrValue("-CmdArguments.Workset");
        
        List attrNames = null;
        // A single name is wrapped in a one-element list. A List is copied into a new ArrayList,
        // so the list passed on below is not the caller's own.
        if(getAttrValue("-CmdArguments.attributeNames") != null)
		{
			if (getAttrValue("-CmdArguments.attributeNames") instanceof String)
			{
				attrNames = new ArrayList(1);
				attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
			}
			else
			{
				attrNames = new ArrayList((List)getAttrValue("-CmdArguments.attributeNames"));
			}
		}
		
		// Base command, for example "UWA <escaped spec> " for a WorkSet; it always ends with a
		// space.
		_cmdStr = getCmdStringfromObj(admObj);

		// In the user-attribute pass, the workset qualifier is added only for an ItemFile and only
		// when attribute names were given.
		if (workset!=null && (admObj instanceof ItemFile) && attrNames != null)
            	_cmdStr = _cmdStr + " /WORKSET=" + Encoding.escapeDMCLI(workset);
		
		Object ret = null;
		
		boolean updateSysAttrs = false;
		
        if(attrNames != null)
        {
            // AttributeDefinition builds the attribute text from this object and the name list.
            _cmdStr = _cmdStr + " " + AttributeDefinition.getAttrsCmdStringFromObject(admObj, attrNames);
            ret = super.execute();	//executes super-class method for putting user defined attributes only            
            // The reset makes the system-attribute qualifiers below start from the bare base
            // command, so the first pass's attribute text is not sent a second time.
            _cmdStr = getCmdStringfromObj(admObj); //reset the cmdstring back
        }       

                
		// An empty format or description is treated like null and adds nothing.
		if(format != null && format.length() > 0) {		    
			_cmdStr = _cmdStr + " /FORMAT=" + Encoding.escapeDMCLI(format);
			updateSysAttrs = true;
		}
		if(desc != null && desc.length() > 0) {
			_cmdStr = _cmdStr + " /DESCRIPTION=" + Encoding.escapeDMCLI(desc);
			updateSysAttrs = true;
		}
        // isBranch wins over isTrunk, and when both are set isTrunk is ignored. For example,
        // isBranch=false with isTrunk=true yields /TRUNK from this branch, while isBranch=null
        // with isTrunk=false yields /BRANCH.
        if(isBranch != null)
        {
            if(isBranch.booleanValue())            
                _cmdStr = _cmdStr + " /BRANCH" ;
            else
            	_cmdStr = _cmdStr + " /TRUNK" ;
            updateSysAttrs = true;
        }
        else if(isTrunk != null)
        {
            if(isTrunk.booleanValue())            
                _cmdStr = _cmdStr + " /TRUNK" ;
            else
            	_cmdStr = _cmdStr + " /BRANCH" ;
            updateSysAttrs = true;
        }            
        
        // Each remaining flag maps true and false to a pair of opposite qualifiers; null leaves
        // the setting out of the command.
        if(isEnforcedRev != null)
        {
            if(isEnforcedRev.booleanValue())            
                _cmdStr = _cmdStr + " /AUTO_REV" ;
            else
            	_cmdStr = _cmdStr + " /NOAUTO_REV" ;
            updateSysAttrs = true;
        }        

        if(isManualDeployment != null)
        {
            if(isManualDeployment.booleanValue())            
                _cmdStr = _cmdStr + " /DEPLOYMENT_MODEL=\"MANUAL\"" ;
            else
            	_cmdStr = _cmdStr + " /DEPLOYMENT_MODEL=\"AUTOMATIC\"" ;
            updateSysAttrs = true;
        }        

        if(isCopyOnDeployment != null)
        {
            if(isCopyOnDeployment.booleanValue())            
                _cmdStr = _cmdStr + " /COPY_ON_DEPLOY" ;
            else
            	_cmdStr = _cmdStr + " /NOCOPY_ON_DEPLOY" ;
            updateSysAttrs = true;
        }        
        
        if(isParallelExtract != null)
        {
            if(isParallelExtract.booleanValue())            
                _cmdStr = _cmdStr + " /PARALLEL_EXTRACT" ;
            else
            	_cmdStr = _cmdStr + " /NOPARALLEL_EXTRACT" ;
            updateSysAttrs = true;
        }
        
        // For an ItemFile the workset qualifier is added here whether or not attrNames is set, but
        // on its own it does not set updateSysAttrs.
        if (workset!=null && (admObj instanceof ItemFile))
            	_cmdStr = _cmdStr + " /WORKSET=" + Encoding.escapeDMCLI(workset);
		
        // With no system qualifier the second run is skipped, and ret keeps the first pass's
        // result, or null if no attribute names were given. Example: a WorkSet with description
        // "x", wset_is_branch true and no attribute names runs one command, "UWA <spec>
        // /DESCRIPTION=<escaped x> /BRANCH".
        if(updateSysAttrs)
        {
		        // update the system attributes
		        ret = super.execute();
        }
		return ret;
	}
	
	/** 
	 * A method to pull the correct cmdstr from the object  
	 * 
	 */	
	private String getCmdStringfromObj(AdmObject admObj) throws AdmObjectException, AttrException, AdmException {
	
		String cmdStr = "";
		
		// A Product is addressed through its top part from CmdUtils, using the UPA prefix with the
		// part's spec rather than the product's.
		if(admObj instanceof Product) {
			cmdStr = "UPA ";
		    //get the top part
			AdmObject part = CmdUtils.getTopPartOfProduct(admObj);
			cmdStr += Encoding.escapeDMCLI(part.getAdmSpec().getSpec()) + " ";
		} else {		
			// The first matching type picks the prefix. An object matching none gets an empty
			// prefix and only its spec.
			if (admObj instanceof Baseline)
		        cmdStr = "UBLA ";
		    else if (admObj instanceof ChangeDocument)
		        cmdStr = "UC ";
		    else if (admObj instanceof Item)
		        cmdStr = "UIA ";
		    else if (admObj instanceof Part)
		    	cmdStr = "UPA ";
		    else if (admObj instanceof User)
		        cmdStr = "UUA ";
		    else if (admObj instanceof WorkSet)
		        cmdStr = "UWA ";
		    
		    
		     cmdStr	+= Encoding.escapeDMCLI(admObj.getAdmSpec().getSpec()) + " ";
		}
		return cmdStr;
	}
	
    /**
     * Lazily filled caches for the Class objects that the constructor passes to CmdArgDef.
     */
    static Class admObjectClass;
    static Class stringClass;
    static Class booleanClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an Error, so the constructor calling this needs no
            // handler for it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
