package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
* <code>LifeCycle</code> represents a LifeCycle object in ADM.
* You should specify name of LifeCycle object in specification parameter
* (<code>LifeCycle</code>).
*/
public class LifeCycle extends AdmObjectImpl {
    private static final String CLASS_NAME_SHORT = "Life Cycle";
	
	public String getShortClassName(){
		return CLASS_NAME_SHORT;
	}
		
		
  /**
   * Creates new instance of LifeCycle object.
   */
  public LifeCycle() {
  }

  /**
   * Creates a instance of LifeCycle object with specified base id.
   *
   * @param admBaseId  AdmBaseId object that represents connection
   */
  public LifeCycle(AdmBaseId admBaseId) throws AdmObjectException {
	  super(admBaseId);
  }

  /**
   * Creates new instance of LifeCycle object with specified
   * specification.
   *
   * @param admSpec  specification of creatable object
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycle(AdmSpec admSpec) throws AdmObjectException {
	  super(admSpec);
  }

  /**
   * Creates new instance of LifeCycle object with specified <b>id</b>.
   *
   * @param id     id of new LifeCycle object
   * @exception  AdmObjectException  invalid specification
   */
  public LifeCycle(String id) throws AdmObjectException {

      // The class is looked up by name only on the first call and kept in lifeCycleClass; later
      // instances reuse the cached value.
      setAdmSpec(new AdmSpec(id, 	lifeCycleClass == null ? (lifeCycleClass = classForName("solsario.adm.dimensions.objects.LifeCycle")) : lifeCycleClass)
      );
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
         Debug.println("Jdoe: LifeCycle.setAdmSpec(admSpec == null)");
         throw new AdmObjectException("Invalid specification parameter!");
      }
	  parseSpec(admSpec.getSpec(), this, false, true, false, false, false);
   }

   /**
    * Get current object specification.
    *
    * @returns  admSpec current specification
    * @see  AdmSpec
    */
   public AdmSpec getAdmSpec() throws AdmObjectException {
	   super.getAdmSpec();
	   // The spec is rebuilt from the id attribute on every call, so it shows the current id. It
	   // returns this object's own _admSpec field, not a new spec.
	   String id=(String)getAttrValue("-AdmAttrNames.id"); 
	   _admSpec.setSpec(id);
	   _admSpec.setObjType(getClass());
       return _admSpec;
   }

               /**
                * These are lazily filled class caches, where null means not yet looked up. Each
                * object class in this package keeps its own set.
                */
               static Class lifeCycleClass;
             static Class creatableClass;
             static Class deletableClass;
             static Class relatableClass;
             static Class withAttrsClass;
             

	 /**
	  * Interfaces are registered by their Class.toString() text, which is "interface " followed by
	  * the full class name.
	  */
	 protected void 	initInterfaces() {
	             try {
               addInterface((creatableClass == null ? (creatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Creatable")) : creatableClass).toString());
               addInterface((deletableClass == null ? (deletableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Deletable")) : deletableClass).toString());
               addInterface((relatableClass == null ? (relatableClass = classForName("solsario.adm.dimensions.cmds.interfaces.Relatable")) : relatableClass).toString());
               addInterface((withAttrsClass == null ? (withAttrsClass = classForName("solsario.adm.dimensions.cmds.interfaces.WithAttrs")) : withAttrsClass).toString());

            } catch (AdmObjectException e) {
                 // The try wraps all four calls, so once one addInterface fails, the interfaces
                 // after it are not added. The failure is only logged.
                 Debug.println("Jdoe: initInterfaces() AdmObjectException - "+ e.toString());
                 System.err.println(e.toString() );
            }

	 }
	 
	 /**
	  * Turns the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
	  * Error, it passes through the AdmObjectException handlers and the constructors' throws
	  * clauses.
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
