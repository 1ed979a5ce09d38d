/*
 * Queries the requirements related to a given object and returns them as relations from it.
 * execute validates the arguments first. It then runs a SuperQuery over Requirement objects,
 * scoped to the WorkSet class and tied to that object. It builds one relation per result row from
 * the row's object_uid. The Requirement and WorkSet classes are loaded by name on first use and
 * cached in static fields.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.List;
import java.util.Vector;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimConnectionException;
import solsario.adm.dimensions.objects.core.AdmBaseId;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.query.SuperQuery;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;

public class QCReqColToReqCmd extends QueryRelsCmd
{


    public QCReqColToReqCmd()
        throws AttrException
    {
        // Registers the command under the Relatable.QueryChildren alias.
        setAlias("Relatable.QueryChildren");
    }

    public Object execute()
        throws DBIOException, DimBaseException, AdmException
    {
        // All attributes are validated before the object and the relationships flag are read from
        // them.
        validateAllAttrs();
        AdmObject admObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
        boolean relationships = ((Boolean)getAttrValue("-CmdArguments.relationships")).booleanValue();
        List ret = new Vector();
        try
        {
            SuperQuery sq = new SuperQuery(2);
            sq.setObjectType(requirementClass == null 
                            ? (requirementClass = QCReqColToReqCmd.classForName("solsario.adm.dimensions.objects.Requirement"))
                            : requirementClass);
            sq.setScope(new AdmBaseId(workSetClass == null 
                                            ? (workSetClass = QCReqColToReqCmd.classForName("solsario.adm.dimensions.objects.WorkSet"))
                                            : workSetClass));
            // The third select is object_uid, which is read back below as sq.getLong(3), so the
            // select order must match that index.
            sq.addSelect("-AdmAttrNames.class_uid");
            sq.addSelect("-AdmAttrNames.rtm_id");
            sq.addSelect("-AdmAttrNames.object_uid");
            sq.addRel(admObj);
            sq.addDefaultOrder();
            sq.readStart();
            // Each row gives one relation from the argument object to a Requirement id parented by
            // that object. No rows gives an empty list.
            while(sq.read()) 
                addRelation(ret, relationships, admObj.getAdmBaseId(),  AdmHelperCmd.newAdmBaseId(sq.getLong(3), 
                                                                                                    requirementClass == null 
                                                                                                            ? (requirementClass = QCReqColToReqCmd.classForName("solsario.adm.dimensions.objects.Requirement"))
                                                                                                            : requirementClass, admObj.getAdmBaseId()));
        }
        catch(DimConnectionException e) { throw e; }
        return ret;
    }

    static Class requirementClass;
    static Class workSetClass;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so the lazy lookups above need no
     * checked-exception handling.
     */
    static Class classForName(String className)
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
