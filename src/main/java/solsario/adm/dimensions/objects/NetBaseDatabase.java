/*
 * Models a network base database identified by a sender id of the form node:id@dbService.
 * setAdmSpec trims and upper-cases the text, checks where the colon and at-sign fall, and stores
 * the whole normalized string plus its three parts as attributes. getAdmSpec returns the stored
 * sender id as the spec.
 */
package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmObjectException;

/**
 * This class extends the AdmUidObjectImpl class for a NetBaseDatabase object.
 */
public class NetBaseDatabase extends AdmUidObjectImpl
{

  private static final String CLASS_NAME_SHORT = "Network Base Database";

  public String getShortClassName()
  {
    return CLASS_NAME_SHORT;
  }

  public NetBaseDatabase()
  {
    super();
  }

  public NetBaseDatabase( AdmBaseId id ) throws AdmObjectException
  {
    super(id);
  }

  public NetBaseDatabase( AdmSpec spec ) throws AdmObjectException
  {
    super(spec);
  }

  public NetBaseDatabase( AdmUid uid ) throws AdmObjectException
  {
    super(uid);
  }

  public NetBaseDatabase( String senderId ) throws AdmObjectException
  {
    // The String constructor wraps the sender id in an AdmSpec typed with this class, which is
    // looked up by name once and cached in netBaseDatabaseClass.
    setAdmSpec(new AdmSpec(senderId,
      (netBaseDatabaseClass == null ? (netBaseDatabaseClass = classForName("solsario.adm.dimensions.objects.NetBaseDatabase")) : netBaseDatabaseClass)));
  }

  public void setAdmSpec( AdmSpec spec ) throws AdmObjectException
  {
    // do minimum work done by superclass
    super.setAdmSpec( spec );

    if (spec == null)
    {
      Debug.println("Dev: NetBaseDatabase.setAdmSpec(admSpec == null)" );
      throw new AdmObjectException("Invalid specification parameter!");
    }

    // Because the text is normalized here, getAdmSpec later returns it trimmed and upper-cased, so
    // "a:b@c" comes back as "A:B@C".
    String specStr = spec.getSpec().trim().toUpperCase();
    String netNodeName;
    String id;
    String dbService;

    // Five characters is the shortest valid form: one per part plus the two separators, as in
    // "A:B@C".
    if ( specStr.length() < 5)
    {
      throw new AdmObjectException( "Invalid specification parameter!" );
    }

    // spec should be in format node:id@dbService
    int posColon = specStr.indexOf(':');
    // Requires a non-empty node and at least three characters after the colon. In "A:B@C" posColon
    // is 1 and length minus 3 is 2.
    if (posColon == -1 || posColon == 0 || posColon >= specStr.length() - 3)
    {
      throw new AdmObjectException( "Invalid specification parameter!" );
    }

    int posAt = specStr.indexOf('@');
    // Uses the first '@', which needs room before it for a node, colon and id, and a non-empty
    // service after it.
    if (posAt == -1 || posAt < 3 || posAt == specStr.length() - 1)
    {
      throw new AdmObjectException( "Invalid specification parameter!" );
    }

    // A gap of at least 2 guarantees a non-empty id and rejects an '@' that comes before the
    // colon. For "A:B@C" the gap is 3 minus 1, which equals 2.
    if ((posAt - posColon) < 2)
    {
      throw new AdmObjectException( "Invalid specification parameter!" );
    }

    netNodeName = specStr.substring(0, posColon);
    id          = specStr.substring(posColon + 1, posAt );
    dbService   = specStr.substring(posAt + 1);

    setAttrValue( "-AdmAttrNames.sender_id", specStr );
    setAttrValue( "-AdmAttrNames.id", id);
    setAttrValue( "-CmdArguments.NetInstance", dbService );
    setAttrValue( "-AdmAttrNames.netinstance_node", netNodeName );
  }

  public AdmSpec getAdmSpec() throws AdmObjectException
  {
    super.getAdmSpec();

    String senderId = (String)getAttrValue( "-AdmAttrNames.sender_id" );

    // use sender id as string spec
    _admSpec.setSpec( senderId );
    _admSpec.setObjType( this.getClass() );

    return _admSpec;
  }

  static Class netBaseDatabaseClass;

  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
