package solsario.adm.dimensions.objects;

import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.exception.AdmObjectException;

/**
 * A report definition keyed by report name and operating system, with the spec "reportName;opSys".
 */
public class UserReportDefinition extends AdmObjectImpl {

  /* Constant data - class, attribute, and relationship names */
  private final static String CLASS_NAME_SHORT = "UserReportDefition";
  static Class userReportDefinitionClass;

  public String getShortClassName() {
    return CLASS_NAME_SHORT;
  }

  // **********************************************************************
  //
  // Construction methods
  //
  // **********************************************************************
  /**
   * Default constructor
   */
  public UserReportDefinition() {
  }


  /**
   * Specific ADM object id constructor.
   */
  public UserReportDefinition(AdmBaseId admBaseId) throws AdmObjectException {
    super(admBaseId);
  }


  /**
   * Specific specification constructor.
   */
  public UserReportDefinition(AdmSpec admSpec) throws AdmObjectException {
    super(admSpec);
  }


  public UserReportDefinition(String reportName, String opSys) 
    throws AdmObjectException {
    setAdmSpec(new AdmSpec(reportName + ";" + opSys, 
      ((userReportDefinitionClass == null) ?
      (userReportDefinitionClass = loadClass("solsario.adm.dimensions.objects.UserReportDefinition")) :
      userReportDefinitionClass)));
  }

  public void setAdmSpec(AdmSpec admSpec) throws AdmObjectException {
    super.setAdmSpec(admSpec);
    // There is no null check, so a null spec throws NullPointerException at getSpec(). The last
    // argument marks the spec as having a context relationship.
    AdmObjectImpl.parseSpec(admSpec.getSpec(), this, false, true, false, false, true);

    /*
     * The op sys is parsed into the revision attribute; move it to
     * urd_op_sys and clear the revision.
     */
    setAttrValue("-AdmAttrNames.urd_op_sys",
      getAttrValue("-AdmAttrNames.revision"));
    // This must follow the copy above. For "REP1;UNIX" it leaves id "REP1", urd_op_sys "UNIX" and
    // revision null.
    setAttrValue("-AdmAttrNames.revision", null);	
  }

  public AdmSpec getAdmSpec() throws AdmObjectException {
    super.getAdmSpec();
    String reportName = (String) getAttrValue("-AdmAttrNames.id");
    String opSys = (String) getAttrValue("-AdmAttrNames.urd_op_sys");
    // The spec is built from urd_op_sys, not revision, matching the move in setAdmSpec.
    String spec = reportName + ";" + opSys;
    _admSpec.setSpec(spec);
    _admSpec.setObjType(getClass());
    return _admSpec;
  }

  /**
   * The getDisplayId() for this class will return the name plus
   * opSys
   */
  public String getDisplayId() throws AdmObjectException {
    String reportName = (String) getAttrValue("-AdmAttrNames.id");
    String opSys = (String) getAttrValue("-AdmAttrNames.urd_op_sys");
    // For example "REP1 (UNIX)". A missing attribute shows as "null".
    return reportName + " (" + opSys + ")";
  }

  // Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
