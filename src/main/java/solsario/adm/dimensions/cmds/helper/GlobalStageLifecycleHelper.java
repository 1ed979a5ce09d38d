package solsario.adm.dimensions.cmds.helper;

import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;

/**
 * The global stage lifecycle: its states are the stages, so the stage ids follow its state names.
 */
public class GlobalStageLifecycleHelper {

  /** @return whether the lifecycle is the global stage lifecycle */
  public static boolean isLifecycleGSL(String lifecycleId) throws AdmException {
    DBIO query = new DBIO("SELECT NULL FROM lifecycle_desc WHERE lifecycle_id=:I1 AND is_gsl='Y'");
    query.bindInput(lifecycleId);
    query.readStart();
    boolean ret = query.read();
    query.close();
    return ret;
  }

  /**
   * Renames the stage of a renamed state, within the transaction of ctx
   */
  public static void updateStageId(DBIO ctx, String oldState, String newState) throws AdmException {
    ctx.resetSQL("UPDATE stage_catalogue SET obj_id=:I2 WHERE obj_id=:I1");
    ctx.bindInput(oldState);
    ctx.bindInput(newState);
    ctx.write(65536);
  }
}
