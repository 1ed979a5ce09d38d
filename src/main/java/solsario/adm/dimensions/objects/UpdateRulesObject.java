package solsario.adm.dimensions.objects;

import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 *
 * <p>Represents an AM Attribute Update Rule object in AM</p>
 * <p>Object key attributes: ProductName, RecordID</p>
 * <hr>
 */
public class UpdateRulesObject extends AdmUidObjectImpl
{

  /**
   * Text returned by getShortClassName for this type.
   */
  private static final String CLASS_NAME_SHORT 
    = "Attribute Update Rule";
  public String getShortClassName() {return CLASS_NAME_SHORT;}
  
  /**
   * Class objects are loaded on first use and cached in these static fields, which all instances
   * share. The null checks are unsynchronized, so concurrent first calls may each load the class.
   */
  static Class updateRulesObjectClass; 
  static Class creatableInterface;
  static Class deletableInterface;
  static Class relatableInterface;
  static Class withAttrsInterface;
  
  public UpdateRulesObject() {}
  
  /**
   * The copy constructor.
   *
   * @param admBaseId an empty object, with its id set
   *
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the update rules object from another update rules object
   */
  public UpdateRulesObject(AdmBaseId admBaseId) 
    throws AdmObjectException 
  {
    super(admBaseId);
  } 
  
  /** 
   * The constructor that creates this AdmUidObject. 
   * 
   * @param id the AdmUid of the UpdateRuleObject. 
   * 
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to create the update rules object from its id
   */
  public UpdateRulesObject(AdmUid id) 
    throws AdmObjectException 
  {
    super(id);
  }
  
  /**
   *
   * The constructor that creates this object from a type.
   *
   * @param type the dimensions type of the update rule object
   *
   * @throws solsario.adm.exception.AdmObjectException
   */
  public UpdateRulesObject(Type type)
    throws AdmObjectException
  {
    try
    {
      // The code takes index 0 as the product name and index 1 as the record id, so this request
      // order must stay in step with the get calls below.
      List list = AdmHelperCmd.getAttributeValues(type,
          Arrays.asList(new Object[] {
            "-AdmAttrNames.product_name",
            "-AdmAttrNames.id"}));
      // Puts a CM_AUR_ prefix before the id. For example, product "PAYROLL" and id "7" give
      // "PAYROLL:CM_AUR_7".
      setAdmSpec(new AdmSpec((list.get(0)) + ":CM_AUR_" + (list.get(1)),
          updateRulesObjectClass == null
              ? (updateRulesObjectClass =
              loadClass("solsario.adm.dimensions.objects.UpdateRulesObject"))
              : updateRulesObjectClass));
    }
    catch(Exception e)
    {
      // Any failure is logged here, including a list shorter than two entries. It is then rethrown
      // carrying only its message, and the original exception is not attached.
      Debug.println(e);
      throw new AdmObjectException(e.getMessage());
    }
  }
  
  /** 
   * Overrides the parent's setAdmSpec() method. 
   * 
   * The AdmUpdateRuleObject takes/has a specification with the following format:
   * <ul>
   *   ProductName:CM_AUR_RecordID
   *
   *   @param admSpec the AdmUpdateRuleObject specification. 
   *
   *   @exception solsario.adm.exception.AdmObjectException if fails 
   * to set the object spec from the supplied one
   */
  public void setAdmSpec(AdmSpec admSpec) 
    throws AdmObjectException 
  { 
    // The parent receives the spec first, so the null check below is reached only if the parent
    // call returns normally for null.
    super.setAdmSpec(admSpec);

    if(admSpec == null)
    {
      throw new NullPointerException("Object specification is null");
    }

    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, true, true, false, false, false);	
  } 
  
  /**
   * Overrides the parent's getAdmSpec() method.
   * 
   * The update rule specification consists
   * of the ProductName:RecordID
   * 
   * @return an updated update rule specification 
   * @exception solsario.adm.exception.AdmObjectException if fails 
   * to get the object spec
   */
  public AdmSpec getAdmSpec() 
    throws AdmObjectException 
  {
    // The return value is ignored; the spec text and type of _admSpec are overwritten below from
    // the current attributes.
    super.getAdmSpec();
    
    // Overwrite the Spec with the packed ProductName and RecordID
    String productName = (String)getAttrValue("-AdmAttrNames.product_name");
    String recordID = (String)getAttrValue("-AdmAttrNames.id");
    // No CM_AUR_ prefix is added here, so "PAYROLL" and "7" give "PAYROLL:7". A null attribute
    // becomes the text "null".
    String sSpec = productName + ":" + recordID;
    _admSpec.setSpec(sSpec);
    _admSpec.setObjType(getClass());
    
    // Returns the _admSpec field itself, so each call rewrites the object handed out by earlier
    // calls.
    return _admSpec;
  } 
    
  /** 
   * Overrides the parent's initInterfaces() method to set the 
   * Creatable+Deletable+Relatable+WithAttrs interfaces. 
   */
  protected void initInterfaces() {
    try {
      // Class.toString() on an interface gives "interface " plus the full name, and that string is
      // what gets registered.
      addInterface((creatableInterface==null?
		    (creatableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Creatable")) : 
		    creatableInterface).toString()); 
      addInterface((deletableInterface==null?
		    (deletableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Deletable")) : 
		    deletableInterface).toString()); 
      addInterface((relatableInterface==null?
		    (relatableInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.Relatable")) : 
		    relatableInterface).toString()); 
      addInterface((withAttrsInterface==null?
		    (withAttrsInterface = loadClass("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : 
		    withAttrsInterface).toString()); 
    }
    catch (AdmObjectException e) {
      // Only AdmObjectException is caught. The first failing addInterface skips the ones after it,
      // and the object keeps those already added.
      Debug.println("Tavik: initInterfaces() " 
		      + "AdmObjectException - " + e.toString());
      System.err.println(e.toString());
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit inside
   * expressions without a throws clause.
   */
  static Class loadClass(String className) {
    try {return Class.forName(className);}
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
