package solsario.adm.dimensions.objects;

import java.util.Arrays;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrException;

/**
 * Spec form is "project:stageAlias". setAdmSpec splits it into project_name and stage_alias, and
 * getAdmSpec joins those two back with ':'.
 */
public class ProjectStage extends AdmUidObjectImpl
{

	public String getShortClassName() { return CLASS_NAME_SHORT; }

	/**
   * Constructs a new object.
   */
	public ProjectStage()
	{}

	/**
   * Constructs a new object populated with the values from the cached Dimensions object
   * id specified by the input parameter.
   *
   * @param baseObjID  the Base Object ID of the cached Dimensions object which is
   *                   to be used to populate this objects values.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProjectStage(AdmBaseId baseObjID) throws AdmObjectException
	{
		super(baseObjID);
	}

	/**
   * Constructs a new object populated with the values from the cached Dimensions object
	 * based on the parameter passed in.
   *
   * @param admUid  the Dimensions unique id object which is
   *                to be used to populate this objects values.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProjectStage(AdmUid admUid) throws AdmObjectException
	{
		super(admUid);
	}

	/**
   * Constructs a new object populated with the values from the Dimensions object
   * whose spec field is set to the object whose values the user wishes to
   * get.
   *
   * @param objSpec  the Base Object specification of the Dimensions object which is
   *                 to be used to populate this objects values.
   *
   * @throws solsario.adm.exception.AdmObjectException
   *         if an internal error occurs.
   */
	public ProjectStage(AdmSpec objSpec) throws AdmObjectException
	{
		super(objSpec);
	}

	/**
   * Allow user to set the Dimensions object specification.
   */
	public void setAdmSpec(AdmSpec objSpec) throws AdmObjectException
	{
		// There is no null guard here. A null spec makes objSpec.getSpec() throw
		// NullPointerException, not AdmObjectException.
		super.setAdmSpec(objSpec);
		// Use utility method to set object data ...
		parseSpec(objSpec.getSpec(), this, true, true, false, false, false);

		// Set the project name value ...
		try
		{
			// The value parsed into product_name moves to project_name. It is copied before being
			// cleared, or the name would be lost.
			setAttrValue("-AdmAttrNames.project_name", getAttrValue("-AdmAttrNames.product_name") );
			setAttrValue("-AdmAttrNames.product_name", null);
		}
		catch(Exception e)
		{
			// This message rereads product_name. If the failure came after the clear, it shows
			// "<NULL>".
			throw new AdmObjectException("Error: Invalid project name specified for " + (((getAttrValue("-AdmAttrNames.product_name") == null) ? "<NULL>" : getAttrValue("-AdmAttrNames.product_name").toString())));
		}

		// Set the stage alias value ...
		try
		{
			// The parsed id likewise moves to stage_alias and id is cleared, so id is null after a
			// successful set.
			setAttrValue("-AdmAttrNames.stage_alias", getAttrValue("-AdmAttrNames.id"));
			setAttrValue("-AdmAttrNames.id", null);
		}
		catch(Exception e)
		{
			throw new AdmObjectException("Error: Invalid ID specified for " + (((getAttrValue("-AdmAttrNames.id") == null) ? "<NULL>" : getAttrValue("-AdmAttrNames.id").toString())));
		}
	}

	/**
   * Allow the user to get the Dimensions object specification.
   */
	public AdmSpec getAdmSpec() throws AdmObjectException
	{
		super.getAdmSpec();			// Call the AdmUidObjectImpl.getAdmSpec()
		String projectID = (String)getAttrValue("-AdmAttrNames.project_name");
		String stageAlias = (String)getAttrValue("-AdmAttrNames.stage_alias");
		// Project "P" and alias "S" give "P:S". A missing attribute shows as the text "null", as
		// in "P:null".
		String spec = projectID + ":" + stageAlias;
		_admSpec.setSpec(spec);
		_admSpec.setObjType(this.getClass());
		return _admSpec;
	}

  /**
   * Returns the display ID.
   *
   * @return the concatenation of the projstage_project_obj display ID,
   * the string ";", and the projstage_stage_obj display ID ("null" for a missing part)
   */
  public String getDisplayId() throws AdmObjectException
  {
    final String attrsToBeGot[] = new String[] {
      "-AdmAttrNames.projstage_project_obj",
      "-AdmAttrNames.projstage_stage_obj"
    };
    String displayId = "";

    try {
      // Both attributes are fetched in one call before being read one at a time below.
      AdmHelperCmd.getAttributeValues(this, Arrays.asList(attrsToBeGot));

      Object attrVal = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.projstage_project_obj");

      // Any value that is not a WorkSet, null included, shows as "null". With no stage either, the
      // result is "null;null".
      if (attrVal instanceof WorkSet) {
        displayId = ((WorkSet) attrVal).getDisplayId();
      } else {
        displayId = "null";
      }
      displayId += ";";

      attrVal = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.projstage_stage_obj");
      if (attrVal instanceof Stage) {
        displayId += ((Stage) attrVal).getDisplayId();
      } else {
        displayId += "null";
      }
    } catch (AttrException e) {
      // Failures are printed and swallowed, and whatever was built so far is returned. That is ""
      // if the first lookup failed, or e.g. "WS;" if the second did.
      e.printStackTrace();
    } catch (DimBaseException e) {
      e.printStackTrace();
    }
    catch (AdmObjectException e) {
      e.printStackTrace();
    }
    catch (AdmException e) {
      e.printStackTrace();
    }
    
    return displayId;
  }

//--------------------------------------------------------------------------------------------------------
// Data Members
//--------------------------------------------------------------------------------------------------------
	private static final String CLASS_NAME_SHORT = "Project Stage";
}
