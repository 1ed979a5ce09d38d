package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* This is an implementation of an AdmObject based on a Dimensions Group.
*/

public class Group extends AdmUidObjectImpl
{
   private static final String CLASS_NAME_SHORT = "Group";

   // To speed up Class.forName() calls
   static Class groupClass;
   static Class creatableClass;
   static Class deletableClass;
   static Class relatableClass;
   static Class withAttrsClass;


/**
 * Returns the short class name of this object.
 */
public String getShortClassName()
{
	return CLASS_NAME_SHORT;
}


   /**
    * Constructs an object of class Group.
   */
   public Group()
   {
      super();
   }

  /**
   * Constructs an object of class Group, having a resource id
   * of <code>admBaseId</code>.
   *
   * @param admBaseId the resource id
   */
  public Group(AdmBaseId admBaseId)   throws AdmObjectException
  {
    super(admBaseId);
  }

  /**
   * Constructs an object of class Group with the specified admSpec.
   *
   * @param admSpec the resource specification
   */
  public Group(AdmSpec admSpec)  throws AdmObjectException
  {
    super(admSpec);
  }

  /**
   * Constructs a proxy object of class Group with the specified admUid.
   *
   * @param admUid the resource uid
   */
  public Group(AdmUid admUid)  throws AdmObjectException
  {
    super(admUid);
  }


  public Group(String groupId)   throws AdmObjectException
  {
     // The group id alone is the spec; the Group class is looked up once and cached.
     AdmSpec spec = new AdmSpec(groupId,
  (Group.groupClass == null)
    ? (Group.groupClass = loadClass("solsario.adm.dimensions.objects.Group"))
      : Group.groupClass
     );
     setAdmSpec(spec);
  }


  /**
   * Sets the resource specification for this resource.
   *
   * @param admSpec the resource specification to be set
   * @exception AdmObjectException if admSpec is <code>null</code>
   */
  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException
  {
    // The superclass receives admSpec before the null test below.
    super.setAdmSpec(admSpec);
    if (admSpec == null)
    {
      Debug.println("Venn: Group.setAdmSpec(admSpec == null)");
      throw new AdmObjectException("Invalid specification parameter!");
    }
    String admSpecString = admSpec.getSpec();
    // Only the id part is parsed, so a spec carrying other parts does not have them read here.
    AdmObjectImpl.parseSpec(
      admSpecString,
      this,
      false,      // no projectName
      true,       // groupId
      false,      // no variant
      false,      // no objType
      false       // no revision
    );
  }


  /**
* Gets the resource specification.
   *
   * @return the resource specification
   */
  public AdmSpec getAdmSpec()  throws AdmObjectException
  {
    // The result is discarded. The spec is then reset to the bare id attribute on the shared
    // _admSpec.
    super.getAdmSpec();
    String groupName= (String) getAttrValue("-AdmAttrNames.id");
    String spec = groupName;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

    /**
     * Returns an id of this group which can be presented to the end user.
     *
     * @return string formatted AdmObject id.
     */
  public String getDisplayId() throws AdmObjectException {
    // Returns "" when the lookup fails. A null value also ends here, because its toString throws
    // and is caught below.
    String ret = "";
    try
    {
      Object val = AdmHelperCmd.getAttributeValue(this, "-AdmAttrNames.id");
      ret = val.toString();
    }
    catch (Exception ex)
    {
      // Every exception is swallowed, so this body never actually throws AdmObjectException.
      Debug.println("Group.getDisplayId(): Exception - " + ex.toString());
    }
    return ret;
  }

  protected void initInterfaces()
  {
     try
     {
        // Each interface is registered under its Class.toString() text, for example "interface
        // solsario.adm.dimensions.cmds.interfaces.Creatable".
        addInterface(
           ((creatableClass == null)
           ? (creatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable"))
           : creatableClass)
           .toString());
        addInterface(
           ((deletableClass == null)
           ? (deletableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable"))
           : deletableClass)
           .toString());
        addInterface(
           ((relatableClass == null)
           ? (relatableClass = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable"))
           : relatableClass)
           .toString());
        addInterface(
           ((withAttrsClass == null)
           ? (withAttrsClass = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs"))
           : withAttrsClass)
           .toString());
     }
     catch (AdmObjectException ex)
     {
        // The error is only printed. Interfaces already added stay registered and the rest are
        // skipped.
        Debug.println("Group.initInterfaces() AdmObjectException - " + ex.toString());
        // should not happen
        System.err.println(ex.toString());
     }
  }

/* Loads the named class, failing with NoClassDefFoundError if it is missing.
*/
 static Class loadClass(String name)
 {
  try
  {
   // Class.forName failure becomes NoClassDefFoundError, an Error that callers' AdmObjectException
   // handlers do not catch.
   return Class.forName(name);
  }
  catch (ClassNotFoundException ex)
  {
      throw new NoClassDefFoundError(ex.getMessage());
  }
}

}
