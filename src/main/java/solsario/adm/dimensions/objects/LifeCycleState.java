package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* <code>LifeCycleState</code> represents a LifeCycleState object in ADM.
* You should specify name of LifeCycleState object in specification parameter
* (<code>LifeCycleState</code>).
*/
public class LifeCycleState extends AdmObjectImpl {
    private static final String CLASS_NAME_SHORT = "Life Cycle State";
	
	public String getShortClassName(){
		return CLASS_NAME_SHORT;
	}
		
		
  /**
   * Creates new instance of LifeCycleState object.
   */
  public LifeCycleState() {
  }

  /**
   * Creates a instance of LifeCycleState object with specified base id.
   *
   * @param admBaseId  AdmBaseId object that represents connection
   */
  public LifeCycleState(AdmBaseId admBaseId) throws AdmObjectException {
	  super(admBaseId);
  }

  /**
   * Creates new instance of LifeCycleState object with specified
   * specification.
   *
   * @param admSpec  specification of creatable object
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycleState(AdmSpec admSpec) throws AdmObjectException {
	  super(admSpec);
  }

  /**
   * Creates new instance of LifeCycleState object with specified <b>statename</b>.
   *
   * @param stateName name of new LifeCycleState object
   * @exception  AdmObjectException  invalid specification
   * @see  #LifeCycleState(java.lang.String stateName, AdmBaseId scope)
   * @see  #LifeCycleState(java.lang.String stateName, LifeCycle parent)
   */
  public LifeCycleState(String stateName) throws AdmObjectException {

      // Builds a spec with no scope. The state name becomes the id attribute unchanged, with no
      // case change.
      setAdmSpec(new AdmSpec(stateName, 	lifeCycleStateClass == null ? (lifeCycleStateClass = classForName("solsario.adm.dimensions.objects.LifeCycleState")) : lifeCycleStateClass));
  }

 /**
   * Creates new instance of LifeCycleState object with specified <b>state name</b>
   * and scope. The scope must be a LifeCycle.
   *
   * @param stateName a state name of new LifeCycleState object
   * @param scope a scope of new LifeCycleState object
   * @exception  AdmObjectException  invalid scope
   * @see  #LifeCycleState(java.lang.String stateName)
   * @see  #LifeCycleState(java.lang.String stateName, LifeCycle parent)
   */
  public LifeCycleState(String stateName, AdmBaseId scope) throws AdmObjectException {
        // A null scope is rejected before any spec or attribute is set on this object.
        if(scope == null) {
          Debug.println("Rsmith: LifeCycleState(stateName, scope)(scope== null)");
          throw new AdmObjectException("Invalid scope parameter!");
        }
        else {
            // This is an exact class match: the scope's object type must equal LifeCycle itself,
            // so a scope typed as a LifeCycle subclass is rejected.
            if(!scope.getObjType().equals( (lifeCycleClass == null ? (lifeCycleClass = classForName("solsario.adm.dimensions.objects.LifeCycle")) : lifeCycleClass) )) {
                Debug.println("Rsmith: LifeCycleState(stateName, scope)(scope.getObjType() != LifeCycle.class)");
                throw new AdmObjectException("Invalid scope parameter!");
            }
            else {
                // The scope is handed to the spec as given, with no further check.
                setAdmSpec(new AdmSpec(stateName, lifeCycleStateClass == null ? (lifeCycleStateClass = classForName("solsario.adm.dimensions.objects.LifeCycleState")) : lifeCycleStateClass, scope));
            }
        }
  }

 /**
   * Creates new instance of LifeCycleState object with specified <b>state name</b>
   * and <b>parent</b>( <b>scope</b> ).
   *
   * @param stateName a state name of new LifeCycleState object
   * @param parent where new LifeCycleState object must exist
   * @exception  AdmObjectException  invalid parent
   * @see  #LifeCycleState(java.lang.String stateName)
   * @see  #LifeCycleState(java.lang.String stateName, AdmBaseId scope)
   */
  public LifeCycleState(String stateName, LifeCycle parent) throws AdmObjectException {
        // The parameter type already limits parent to LifeCycle, so only null needs rejecting.
        if(parent == null) {
          Debug.println("Rsmith: LifeCycleState(stateName, parent)(parent== null)");
          throw new AdmObjectException("Invalid parent parameter!");
        }
        else {
            setAdmSpec(new AdmSpec(stateName, lifeCycleStateClass == null ? (lifeCycleStateClass = classForName("solsario.adm.dimensions.objects.LifeCycleState")) : lifeCycleStateClass, parent.getAdmBaseId()));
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
         Debug.println("Jdoe: LifeCycleState.setAdmSpec(admSpec == null)");
         throw new AdmObjectException("Invalid specification parameter!");
      }
	  // The state name is stored unchanged as the id attribute. getAdmSpec rebuilds the spec from
	  // this attribute.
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
               static Class lifeCycleStateClass;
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
