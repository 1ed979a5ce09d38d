/*
 * Updates a multi-view: it stores the new id, public flag, owner and MVML data, then records the
 * multi-view's report links. The constructor declares a required MultiView argument, optional id
 * and data, and an is_public flag that defaults to false. execute checks the privilege needed for
 * public views before any write, then runs three kinds of DBIO statements in order, each committed
 * and closed on its own. Between them it re-fetches the object, puts the new data on it and runs
 * the _internal_mvml command, then reads the resulting views list to find persistent reports.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.MultiView;
import solsario.adm.dimensions.objects.PersistentReport;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class UpdateAttrsMultiViewReportCmd extends DBIOCmd
{

    /**
     * The AdmObject argument is required, id and data are optional strings, and is_public defaults
     * to false.
     */
    public UpdateAttrsMultiViewReportCmd()
        throws AttrException
    {
        setAlias("WithAttrs.Update");
        setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
        setAttrDef(new CmdArgDef("-AdmAttrNames.id", false, java.lang.String.class));
        setAttrDef(new CmdArgDef("-AdmAttrNames.data", false, java.lang.String.class));
        setAttrDef(new CmdArgDef("-AdmAttrNames.is_public", false, Boolean.FALSE, Boolean.class));
    }

    public void validateAttr(String name, AttrDef attrDef, Object attrValue)
        throws AttrException
    {
        // Adds to the base checks a type check, so the MultiView cast in execute holds for the
        // object argument.
        super.validateAttr(name, attrDef, attrValue);
        if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof MultiView))
            throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
        else
            return;
    }

    public Object execute()
        throws DimBaseCmdException, AdmObjectException, AdmException
    {
        validateAllAttrs();
        MultiView mv = (MultiView)getAttrValue("-CmdArguments.AdmObject");
        String id = (String)getAttrValue("-AdmAttrNames.id");
        boolean isPublic = ((Boolean)getAttrValue("-AdmAttrNames.is_public")).booleanValue();
        // The flag is bound to the database as "Y" or "N".
        String isPublicStr = ((Boolean)getAttrValue("-AdmAttrNames.is_public")).booleanValue() ? "Y" : "N";
        // The current user's uid is bound below as the third input of the first update.
        long userUid = ((AdmUidObject)AdmCmd.getCurRootObj(User.class)).getAdmUid().getUid();
        String data = (String)getAttrValue("-AdmAttrNames.data");
        // Checked before any write, so a request to make a view public without this privilege
        // leaves the database unchanged.
        if(isPublic && !CmdUtils.hasCurrUserAdminPrivilege("ADMIN_PUBLICQUERIES"))
            throw new DimNoPrivilegeException("ADMIN_PUBLICQUERIES");
        DBIO query = new DBIO(19136);
        // Bind order must match the statement's parameters: id, public flag, user uid, data, then
        // the multi-view uid as the last input.
        query.bindInput(id);
        query.bindInput(isPublicStr);
        query.bindInput(userUid);
        query.bindInput(data);
        query.bindInput(mv.getUid());
        query.write();
        query.commit();
        query.close();
        // Runs after the first update has been committed, with the multi-view uid and the constant
        // 400.
        query = new DBIO(19135);
        query.bindInput(mv.getUid());
        query.bindInput(400L);
        query.write();
        query.commit();
        query.close();
        // The object is fetched again and given the new data, and the internal mvml command is run
        // on it; its views are then read back from multiview_views.
        AdmObject admObj = AdmHelperCmd.getObject(mv.getAdmUid());
        admObj.setAttrValue("-AdmAttrNames.data", data);
        AdmCmd.getCmd("_internal_mvml", admObj).execute();
        List views = (List)admObj.getAttrValue("-AdmAttrNames.multiview_views");
        // When no views list is set, no report rows are written.
        if(views != null)
        {
            long reportUid = 0L;
            for(int i = 0; i < views.size(); i++)
            {
                admObj = (AdmObject)views.get(i);
                // Only persistent reports produce a row, and each is committed separately, so rows
                // written earlier in the loop stay committed if a later write throws.
                if(admObj instanceof PersistentReport)
                {
                    reportUid = ((PersistentReport)admObj).getUid();
                    query = new DBIO(19133);
                    query.bindInput(mv.getUid());
                    query.bindInput(reportUid);
                    query.bindInput(400L);
                    // Here the current user's id is bound, unlike the uid bound in the first
                    // update.
                    query.bindInput(((AdmUidObject)AdmCmd.getCurRootObj(User.class)).getId());
                    query.write();
                    query.commit();
                    query.close();
                }
            }
        }
        // With id "SPRINT" the message is: Updated multi view "SPRINT" successfully. An id that
        // was not supplied appears as null.
        return new AdmResult("Updated multi view \"" + id + "\" successfully", AdmHelperCmd.newAdmBaseId(mv.getUid(), MultiView.class));
    }
}
