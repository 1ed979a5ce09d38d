/*
 * Handles the workset-specific part of an attribute update. validateAttr accepts only a WorkSet as
 * the target object. Before the generic update, internalPreExecute strips nine workset flags and
 * arguments from a copy of the attribute list and forwards each value to the command returned by
 * the inherited initUserAttrsCmd. It then returns the remaining names. After the update,
 * internalPostExecute re-applies the locked attribute through the "_internal_lck" command and
 * returns the names that are left.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

//**********************************************************************
//**********************************************************************
/**
 * AdmCmd class, UpdateAttrsWorkSetCmd.
 */
//**********************************************************************
//**********************************************************************

public class UpdateAttrsWorkSetCmd
    extends UpdateAttrsCmd
{
	//==================================================================================================================
	// ctors/finalizer
	//==================================================================================================================

	//---------------------------------------------------------------------------
	/**
	 * Default ctor.
     */
	public UpdateAttrsWorkSetCmd()
	    throws AttrException
	{
	}

	//
	// Inherited methods
	//

    //---------------------------------------------------------------------------
    /**
     * @see UpdateAttrsCmd#validateAttr(String, AttrDef, Object)
     */
	public void validateAttr( String attrName, AttrDef attrDef, Object attrValue )
		throws AttrException
	{
		// The base validation runs first, and the WorkSet type check is added on top of it.
		super.validateAttr( attrName, attrDef, attrValue );

		// make sure object type is ok
		if( attrName.equals( "-CmdArguments.AdmObject" )
			&& !(attrValue instanceof WorkSet) )
		{
			throw new AttrException( "Error: Object type is not supported!", attrDef, attrValue );
		}
	}

    //---------------------------------------------------------------------------
    /**
     * @see UpdateAttrsCmd#internalPreExecute(AdmObject, List)
     */
	protected List internalPreExecute( AdmObject admObj, List attrNamesOrig )
		throws DBIOException, DimBaseException, AdmException
	{
		// The method works on a copy so the caller's list is unchanged; each remove() call both
		// tests whether a name is present and strips it.
		List attrNames = new ArrayList( attrNamesOrig );

		// Initialize the cmd to set/remove user attributes
		if( attrNames.remove( "-AdmAttrNames.wset_is_branch" ) )
		{
			// The value is read from admObj itself, not from the list, and is set on whatever
			// command initUserAttrsCmd returns for this object.
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_branch",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_branch" ) );
		}

		if( attrNames.remove( "-AdmAttrNames.wset_is_enforced_rev" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_enforced_rev",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_enforced_rev" ) );
		}

		if( attrNames.remove( "-AdmAttrNames.wset_is_manual_deployment" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_manual_deployment",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_manual_deployment" ) );
		}

		if( attrNames.remove( "-AdmAttrNames.wset_is_copy_on_deploy" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_copy_on_deploy",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_copy_on_deploy" ) );
		}

		if( attrNames.remove( "-AdmAttrNames.wset_is_trunk" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_trunk",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_trunk" ) );
		}

		if( attrNames.remove( "-AdmAttrNames.wset_is_parallel_extract" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-AdmAttrNames.wset_is_parallel_extract",
													 admObj.getAttrValue( "-AdmAttrNames.wset_is_parallel_extract" ) );
		}
		
		// Command arguments such as reset_project, populate and userFilename arrive through the
		// same attribute-name list and are forwarded the same way.
		if( attrNames.remove( "-CmdArguments.reset_project" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-CmdArguments.reset_project",
					 								 admObj.getAttrValue( "-CmdArguments.reset_project" ) );
		}
		
		if( attrNames.remove( "-CmdArguments.populate" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-CmdArguments.populate",
					 								 admObj.getAttrValue( "-CmdArguments.populate" ) );
		}
		
		if( attrNames.remove( "-CmdArguments.userFilename" ) )
		{
			initUserAttrsCmd( admObj ).setAttrValue( "-CmdArguments.userFilename",
					 								 admObj.getAttrValue( "-CmdArguments.userFilename" ) );
		}
		
		// The returned list no longer contains any of the nine names handled above.
		return attrNames;
	}


    //---------------------------------------------------------------------------
    /**
     * @see UpdateAttrsCmd#internalPostExecute(AdmObject, List)
     */
	protected List internalPostExecute( AdmObject admObj, List attrNamesOrig )
		throws DBIOException, DimBaseException, AdmException
	{
		// The list is copied into a Vector, so removing locked leaves the caller's list intact.
		List attrNames = new Vector( attrNamesOrig );

		// set the locked attribute again if needed
		if( attrNames.contains( "-AdmAttrNames.locked" ) )
		{
			// locked is removed so that the returned list no longer names it once it has been
			// applied here.
			attrNames.remove( "-AdmAttrNames.locked" );
			// The lock command receives the locked value currently held on admObj and executes
			// immediately.
			Cmd lckCmd = AdmCmd.getCmd( "_internal_lck", admObj );
			lckCmd.setAttrValue( "-AdmAttrNames.locked", admObj.getAttrValue( "-AdmAttrNames.locked" ) );
			lckCmd.execute();
		}

		return attrNames;
	}

}
