/*
 * Represents a stored query as an ADM object. Its spec packs query type, id, the parent class name
 * and a user name into one string. setAdmSpec first lets AdmObjectImpl.parseSpec store the parts
 * in generic attributes, then moves two of them into query-specific ones. The class name read back
 * from the type_name attribute is resolved with Class.forName into parent_class, and product_name
 * becomes query_type. getAdmSpec reverses this, reading the user name from the revision attribute.
 * initInterfaces registers the create, delete, relate and attribute command interfaces.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * Stored query whose spec has the form queryType:id-parentClassName;userName, for example
 * "USER:Q1-solsario.adm.dimensions.objects.Part;user1".
 */
public class PersistentQuery extends AdmUidObjectImpl
{
  private static final String CLASS_NAME_SHORT = "PersistentQuery";
  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }
  /**
   * Class caches, each null until its ternary guard calls loadClass, then reused by every
   * instance.
   */
  static Class persistentQueryClass;
  static Class creatableClass;
  static Class deletableClass;
  static Class relatableClass;
  static Class withAttrsClass;
  public PersistentQuery()
  {
  }
  public PersistentQuery( AdmBaseId admBaseId ) throws AdmObjectException
  {
    super( admBaseId );
  }
  public PersistentQuery( AdmSpec admSpec ) throws AdmObjectException
  {
    super( admSpec );
  }
  public PersistentQuery( AdmUid admUid ) throws AdmObjectException
  {
    super( admUid );
  }
  public PersistentQuery( String queryType, String id,
                       Class parentClass, String userName )
    throws AdmObjectException
  {
    // parentClass must be non-null here, since getName is called on it before any spec exists.
    setAdmSpec( new AdmSpec( queryType + ":" + id + "-" +
                             parentClass.getName() + ";" + userName,
      ((persistentQueryClass == null) ?
        persistentQueryClass =
        loadClass( "solsario.adm.dimensions.objects.PersistentQuery" ) :
        persistentQueryClass)));
  }
  public void setAdmSpec( AdmSpec admSpec ) throws AdmObjectException
  {
    // The superclass sees the spec before the null check, so a null spec throws AdmObjectException
    // only after that call.
    super.setAdmSpec( admSpec );
    if(admSpec == null) {
      Debug.println( "Quill: Type.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException( "Invalid specification parameter!" );
    } else {
      AdmObjectImpl.parseSpec( admSpec.getSpec(),
        this, true, true, false, true, true );
      // Resolving the stored class name makes parent_class hold a Class object, which getAdmSpec
      // casts back to Class. type_name is cleared afterwards so the name is kept only in
      // parent_class.
      try {
        setAttrValue("-AdmAttrNames.parent_class",
          Class.forName(getAttrValue("-AdmAttrNames.type_name").toString()));
        setAttrValue("-AdmAttrNames.type_name", null);
      } catch (Exception ex) {
        // A null type_name makes toString throw and lands here with "<NULL>" in the message; an
        // unknown class name lands here with that name.
        throw new AdmObjectException("Error: Invalid type class specified for " +
          ((getAttrValue("-AdmAttrNames.type_name") == null) ?
           "<NULL>" : getAttrValue("-AdmAttrNames.type_name").toString()));
      }
      try {
        // The parsed product_name slot actually carries the query type, e.g. "USER", so its value
        // is moved to query_type and the original slot is emptied.
        setAttrValue("-AdmAttrNames.query_type", getAttrValue("-AdmAttrNames.product_name"));
        setAttrValue("-AdmAttrNames.product_name", null);
      } catch (Exception ex) {
        throw new AdmObjectException("Error: Invalid type");
      }
    }
  }
  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    // Every attribute is read before the superclass call. A null parent_class makes the getName
    // call throw NullPointerException, because it is cast and used directly.
    String queryType = (String) getAttrValue("-AdmAttrNames.query_type");
    String id = (String) getAttrValue("-AdmAttrNames.id");
    String parentClass =
      ((Class) getAttrValue("-AdmAttrNames.parent_class")).getName();
    // The user name is kept in the revision attribute, matching the last spec segment after ";".
    String userName = (String) getAttrValue("-AdmAttrNames.revision");
    String spec = queryType + ":" + id + "-" + parentClass + ";" + userName;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
    // Unlike the sibling classes, the superclass call comes after _admSpec has been filled in
    // here.
    super.getAdmSpec();
    return _admSpec;
  }

  protected void initInterfaces()
  {
    // Any AdmObjectException skips the remaining registrations and is only logged through Debug,
    // not printed to standard error.
    try {
      addInterface(((creatableClass == null) ?
        creatableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Creatable" ) :
          creatableClass).toString());
      addInterface(((deletableClass == null) ?
        deletableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Deletable" ) :
          deletableClass).toString());
      addInterface(((relatableClass == null) ?
        relatableClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.Relatable" ) :
          relatableClass).toString());
      addInterface(((withAttrsClass == null) ?
        withAttrsClass =
          loadClass( "solsario.adm.dimensions.cmds.interfaces.WithAttrs" ) :
          withAttrsClass ).toString());
    } catch (solsario.adm.exception.AdmObjectException aoe) {
      Debug.println("Quill: initInterfaces() AdmObjectException - " + aoe.toString());
    }
  }

  /**
   * Rethrows a missing class as NoClassDefFoundError, an unchecked Error.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
