package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* <code>LifeCycleStateTransition</code> represents a LifeCycleStateTransition object in ADM.
* The specification has the form <code>fromState:toState</code>.
*/
public class LifeCycleStateTransition extends AdmObjectImpl {
    private static final String CLASS_NAME_SHORT = "Life Cycle State Transition";
	
	public String getShortClassName(){
		return CLASS_NAME_SHORT;
	}
		
		
  /**
   * Creates new instance of LifeCycleStateTransition object.
   */
  public LifeCycleStateTransition() {
  }

  /**
   * Creates a instance of LifeCycleStateTransition object with specified base id.
   *
   * @param admBaseId  AdmBaseId object that represents connection
   */
  public LifeCycleStateTransition(AdmBaseId admBaseId) throws AdmObjectException {
	  super(admBaseId);
  }

  /**
   * Creates new instance of LifeCycleStateTransition object with specified
   * specification.
   *
   * @param admSpec  specification of creatable object
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycleStateTransition(AdmSpec admSpec) throws AdmObjectException {
	  super(admSpec);
  }

  /**
   * Creates new instance of LifeCycleStateTransition object from the given
   * from and to states.
   *
   * @param fromState from State attr
   * @param toState to State attr
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycleStateTransition(String fromState, String toState) throws AdmObjectException {

      // For example, ("Draft", "Review") gives the spec "Draft:Review". Neither part is checked,
      // so ("a:b", "c") gives "a:b:c", which setAdmSpec splits into from "A" and to "B:C".
      setAdmSpec(new AdmSpec(fromState+":"+toState, 	lifeCycleStateTransitionClass == null ? (lifeCycleStateTransitionClass = classForName("solsario.adm.dimensions.objects.LifeCycleStateTransition")) : lifeCycleStateTransitionClass));
  }
  /**
    * Set current object specification by given specification.
    * The part before the first ':' is the from state, the rest the to state.
    *
    * @param admSpec new specification.
    * @see  AdmSpec
    */
   public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
	   // The base class receives the spec before the null check, so a null spec reaches
	   // super.setAdmSpec first and only then raises AdmObjectException here.
	   super.setAdmSpec(admSpec);
      if (admSpec == null) {
         Debug.println("Jdoe: LifeCycleStateTransition.setAdmSpec(admSpec == null)");
         throw new AdmObjectException("Invalid specification parameter!");
      }
	  String fromState = null;
	  // The spec string must not be null, because indexOf is called on it.
	  String spec = admSpec.getSpec();
	  int id=0;
	  // The split is at the first ':'. Without a ':', the whole spec becomes the to state and the
	  // from state attribute keeps any earlier value. An empty spec sets the to state to "".
	  if( spec.indexOf(':') != -1 ) {
	   id = spec.indexOf(':');
	   fromState=spec.substring(0,id);
	   // This equals substring(id + 1), so it skips exactly the one ':'.
	   spec=spec.substring(fromState.length()+1);
	   // Both states are stored upper-cased using the default locale. For example, "Draft:Review"
	   // gives DRAFT and REVIEW.
	   fromState = fromState.toUpperCase();
	   setAttrValue("-AdmAttrNames.lcstatetrans_from_state", fromState);
	  }
	  fromState = null;
      setAttrValue("-AdmAttrNames.lcstatetrans_to_state",spec.toUpperCase());
	  spec=null;
   }

   /**
    * Get current object specification.
    *
    * @returns  admSpec current specification
    * @see  AdmSpec
    */
   public AdmSpec getAdmSpec() throws AdmObjectException {
	   super.getAdmSpec();
      // The spec is rebuilt from the stored upper-cased attributes, so "Draft:Review" passed in
      // reads back as "DRAFT:REVIEW". An unset attribute is joined as the text "null".
      String fromState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
      String toState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
	  String spec=fromState+":"+toState;
	   _admSpec.setSpec(spec);
       _admSpec.setObjType(getClass());
       return _admSpec;
   }
               static Class lifeCycleStateTransitionClass;
             static Class creatableClass;
             static Class deletableClass;
             static Class relatableClass;
             static Class withAttrsClass;
             

	 protected void 	initInterfaces() {
	             try {
               addInterface((creatableClass == null ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
               addInterface((deletableClass == null ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
               addInterface((relatableClass == null ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
               addInterface((withAttrsClass == null ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());

            } catch (AdmObjectException e) {
                 Debug.println("Jdoe: initInterfaces() AdmObjectException - "+ e.toString());
                 System.err.println(e.toString() );
            }

	 }
	 
             /**
  * Returns an id for this object in the form <code>fromState:toState</code>.
  * @exception solsario.adm.exception.AdmObjectException attributes cannot be read
  * @return the id of this object
  */
public String getId()
	throws AdmObjectException {

            // This uses the same fromState:toState format as getAdmSpec, built from the same two
            // attributes.
            String fromState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_from_state");
         String toState = (String)getAttrValue("-AdmAttrNames.lcstatetrans_to_state");
       return fromState+":"+toState;
    }

	 /**
	  * Turns ClassNotFoundException into NoClassDefFoundError, which the AdmObjectException
	  * handler in initInterfaces does not catch.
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
