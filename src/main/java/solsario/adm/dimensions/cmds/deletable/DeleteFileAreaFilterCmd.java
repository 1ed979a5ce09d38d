/*
 * Deletes a file area filter from the database, identified by the spec string of the object passed
 * as the command argument. The constructor declares that argument as a required AdmObject, and
 * validateAttr narrows it to FileAreaFilter. execute validates the argument and checks the
 * ADMIN_TEMPLATEMAN privilege. It then refuses a filter still in use and runs two database
 * messages bound to the name, rolling back on failure and committing otherwise.
 */
package solsario.adm.dimensions.cmds.deletable;

import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.FileAreaFilter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.Debug;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <p>Description: Dimensions implementation of the delete command for file area filters.</p>
 */
public class DeleteFileAreaFilterCmd extends DBIOCmd {

  public DeleteFileAreaFilterCmd() throws AttrException {
    super();
    setAlias("Deletable.Delete");
    // The argument class is looked up only when admObjClass is still null and is then cached, so
    // later constructions reuse it.
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true,
                             admObjClass == null
                             ? (admObjClass = classForName("solsario.adm.dimensions.objects.core.AdmObject"))
                             : admObjClass));
  }

  public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
    super.validateAttr(name, attrDef, attrValue);
    // Base validation runs first, so this only rejects values that passed it but are not a
    // FileAreaFilter.
    if(name.equals("-CmdArguments.AdmObject") && (!(attrValue instanceof FileAreaFilter)))
      throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
  }

  public Object execute() throws DimBaseCmdException, AdmObjectException, AdmException {
        DBIO dbio = null;
        String name = null;
        boolean ok = true;

        validateAllAttrs();
        AdmObject admObj = (AdmObject) getAttrValue("-CmdArguments.AdmObject");
        if (!CmdUtils.hasCurrUserAdminPrivilege("ADMIN_TEMPLATEMAN"))
            throw new DimNoPrivilegeException("ADMIN_TEMPLATEMAN");
        name = admObj.getAdmSpec().getSpec();
        
        //check if item is being used:
        if (DoesExistHelper.fileAreaFilterIsInUse(name)){
            throw new DimInUseException("Error: area filter " + name + " is assigned to an area - it cannot be deleted.");          
        }
        
        // The privilege and usage checks throw before any DBIO is created, so a refused delete
        // needs no rollback.
        try {
            dbio = new DBIO(false);

            // Both messages bind the same name and run on one DBIO, so they are committed or
            // rolled back together.
            dbio.resetMessage(1681);
            dbio.bindInput(name);
            dbio.write(0x10000);
            dbio.close(0x20000);

            dbio.resetMessage(1682);
            dbio.bindInput(name);
            dbio.write(0x10000);
            dbio.close(0x20000);
        } catch (AdmException e) {
            if (dbio != null) {
                try {
                    dbio.rollback();
                } catch (AdmException rollbackError) {
                    Debug.println(rollbackError);
                }
                // Clearing ok stops the finally block from committing after a rollback; the
                // original exception is still rethrown.
                ok = false;
            }
            throw e;
        } finally {
            // A failed commit is logged and rethrown as DimBaseCmdException, so the success
            // message is not returned.
            if (dbio != null && ok) {
                try {
                    dbio.commit();
                } catch (AdmException commitError) {
                    Debug.println(commitError);
                    throw new DimBaseCmdException(commitError.toString());
                }
            }
        }
        return "Operation completed.";
      
  }

  /**
   * Cache for the argument class, filled by the constructor.
   */
  private static Class admObjClass;


  /**
   * Turns a missing class into NoClassDefFoundError, which callers need not declare.
   */
  private static Class classForName(String className)
  {
      try
      {
          return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
