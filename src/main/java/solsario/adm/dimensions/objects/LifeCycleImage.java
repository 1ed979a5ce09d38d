package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* <code>LifeCycleImage</code> represents a LifeCycleImage object in ADM.<br>
* For LifeCycleImage objects you should specify LifeCycleImage ID.
*/
public class LifeCycleImage extends AdmUidObjectImpl {
    private static final String CLASS_NAME_SHORT = "Life Cycle Image Revision";
	
	public String getShortClassName(){
		return CLASS_NAME_SHORT;
	}
		
		
  /**
   * Creates new instance of LifeCycleImage object.
   */
  public LifeCycleImage() {
  }

  /**
   * Creates a instance of LifeCycleImage object with specified base id.
   *
   * @param admBaseId  AdmBaseId object that represents connection
   */
  public LifeCycleImage(AdmBaseId admBaseId) throws AdmObjectException {
	  super(admBaseId);
  }

  /**
   * Creates a instance of LifeCycleImage object with specified UID.
   *
   * @param admUid     AdmUid object with UID of LifeCycleImage object
   */
  public LifeCycleImage(AdmUid admUid) throws AdmObjectException {
	  super(admUid);
  }

  /**
   * Creates new instance of LifeCycleImage object with specified
   * specification.
   *
   * @param admSpec  specification of creatable object
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycleImage(AdmSpec admSpec) throws AdmObjectException {
	  super(admSpec);
  }

  /**
   * Creates new instance of LifeCycleImage object with specified <b>revision</b>.
   *
   * @param revision   revision name of new LifeCycleImage object
   * @exception  AdmObjectException  invalid specification
   * @see  #LifeCycleImage(java.lang.String revision, AdmBaseId scope)
   * @see  #LifeCycleImage(java.lang.String revision, LifeCycle parent)
   */
  public LifeCycleImage(String revision) throws AdmObjectException {

      // Builds a spec with no scope. The revision string becomes the id attribute unchanged.
      setAdmSpec(new AdmSpec(revision, 	lifeCycleImageClass == null ? (lifeCycleImageClass = classForName("solsario.adm.dimensions.objects.LifeCycleImage")) : lifeCycleImageClass));
  }

 /**
   * Creates new instance of LifeCycleImage object with specified <b>revision</b>
   * and scope. The scope must be a LifeCycle.
   *
   * @param revision  revision name of new LifeCycleImage object
   * @param scope a scope of new LifeCycleImage object
   * @exception  AdmObjectException  invalid scope
   * @see  #LifeCycleImage(java.lang.String revision)
   * @see  #LifeCycleImage(java.lang.String revision, LifeCycle parent)
   */
  public LifeCycleImage(String revision, AdmBaseId scope) throws AdmObjectException {
        // A null scope is rejected before any spec or attribute is set on this object.
        if(scope == null) {
          Debug.println("Rsmith: LifeCycleImage(revision, scope)(scope== null)");
          throw new AdmObjectException("Invalid scope parameter!");
        }
        else {
            // This is an exact class match: the scope's object type must equal LifeCycle itself,
            // so a scope typed as a LifeCycle subclass is rejected.
            if(!scope.getObjType().equals( (lifeCycleClass == null ? (lifeCycleClass = classForName("solsario.adm.dimensions.objects.LifeCycle")) : lifeCycleClass) )) {
                Debug.println("Rsmith: LifeCycleImage(revision, scope)(scope.getObjType() != LifeCycle.class)");
                throw new AdmObjectException("Invalid scope parameter!");
            }
            else {
                // The scope is handed to the spec as given and is not copied or checked further
                // here.
                setAdmSpec(new AdmSpec(revision, lifeCycleImageClass == null ? (lifeCycleImageClass = classForName("solsario.adm.dimensions.objects.LifeCycleImage")) : lifeCycleImageClass, scope));
            }
        }
  }

 /**
   * Creates new instance of LifeCycleImage object with specified <b>revision</b>
   * and <b>parent</b>( <b>scope</b> ).
   *
   * @param revision  revision name of new LifeCycleImage object
   * @param parent where new LifeCycleImage object must exist
   * @exception  AdmObjectException  invalid parent
   * @see  #LifeCycleImage(java.lang.String revision)
   * @see  #LifeCycleImage(java.lang.String revision, AdmBaseId scope)
   */
  public LifeCycleImage(String revision, LifeCycle parent) throws AdmObjectException {
        // No object type check is needed here, because the parameter type already limits parent to
        // LifeCycle. Only null is rejected.
        if(parent == null) {
          Debug.println("Rsmith: LifeCycleImage(revision, parent)(parent== null)");
          throw new AdmObjectException("Invalid parent parameter!");
        }
        else {
            // The new spec is scoped by the parent's base id, so a parent with an unset base id
            // yields whatever getAdmBaseId returns.
            setAdmSpec(new AdmSpec(revision, lifeCycleImageClass == null ? (lifeCycleImageClass = classForName("solsario.adm.dimensions.objects.LifeCycleImage")) : lifeCycleImageClass, parent.getAdmBaseId()));
        }
  }
  /**
    * Set current object specification by given specification.
    *
    * @param admSpec new specification.
    * @see  AdmSpec
    */
   public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
	   // The base class receives the spec before the null check, so a null spec reaches
	   // super.setAdmSpec first and only then raises AdmObjectException here.
	   super.setAdmSpec(admSpec);
      if (admSpec == null) {
         Debug.println("Rsmith: LifeCycleImage.setAdmSpec(admSpec == null)");
         throw new AdmObjectException("Invalid specification parameter!");
      }
	  // The spec string is stored unchanged as the id attribute. getAdmSpec reads it back from
	  // this attribute, so the two stay in step.
	  setAttrValue("-AdmAttrNames.id", admSpec.getSpec());          
   }

   /**
    * Get current object specification.
    *
    * @returns  admSpec current specification
    * @see  AdmSpec
    */
   public AdmSpec getAdmSpec() throws AdmObjectException {
	   super.getAdmSpec();		
	   // The spec is rebuilt from the id attribute on every call. It returns this object's own
	   // _admSpec field, not a new spec.
	   String spec=(String)getAttrValue("-AdmAttrNames.id");
       _admSpec.setSpec(spec);
	   _admSpec.setObjType(getClass());
       return _admSpec;
   }
               /**
                * These are lazily filled class caches, where null means not yet looked up.
                * lifeCycleClass backs the scope type check.
                */
               static Class lifeCycleImageClass;
             static Class lifeCycleClass;
             static Class creatableClass;
             static Class deletableClass;
             static Class relatableClass;
             static Class withAttrsClass;
             

	 protected void 	initInterfaces() {
	             try {
               // Interfaces are registered by their Class.toString() text, which is "interface "
               // followed by the full class name.
               addInterface((creatableClass == null ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
               addInterface((deletableClass == null ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
               addInterface((relatableClass == null ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
               addInterface((withAttrsClass == null ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());

            } catch (AdmObjectException e) {
                 // Once one addInterface call fails, the interfaces after it are not added. The
                 // failure is only logged.
                 Debug.println("Jdoe: initInterfaces() AdmObjectException - "+ e.toString());
                 System.err.println(e.toString() );
            }

	 }
	 
	 /**
	  * Turns ClassNotFoundException into NoClassDefFoundError, which the AdmObjectException
	  * handlers above do not catch.
	  */
	 static Class classForName(String className) {
                      try {
                        return Class.forName(className);
                      }
                      catch ( java.lang.ClassNotFoundException ex ) {
                        throw new java.lang.NoClassDefFoundError( ex.getMessage() );
                      }
                    }
}
