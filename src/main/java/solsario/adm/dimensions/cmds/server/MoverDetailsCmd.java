/*
 * Looks up the mover connection settings with one DBIO read and returns either a single mover URL
 * string or a list of all thirteen stored values, depending on the optional mover_url flag. The
 * constructor registers the alias and the flag, and execute validates it before reading. Only the
 * first returned row is used, and execute returns null when the query yields no row.
 */
package solsario.adm.dimensions.cmds.server;

import java.util.ArrayList;
import java.util.List;

import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class MoverDetailsCmd extends DBIOCmd
{

    /**
     * Registers the command alias and the optional mover_url flag, whose default of false makes
     * execute return the full detail list.
     */
    public MoverDetailsCmd()
        throws AttrException
    {
        setAlias("Server.MoverDetails");
        setAttrDef(new CmdArgDef("-CmdArguments.mover_url", false, Boolean.FALSE, Boolean.class));
    }

    public Object execute()
        throws DBIOException, AdmException
    {
        validateAllAttrs();
        boolean isMoverUrl;
        isMoverUrl = ((Boolean)getAttrValue("-CmdArguments.mover_url")).booleanValue();
        Object ret = null;
        DBIO query = new DBIO(1415);
        // readStart opens the read before read is called, and the finally block closes the query
        // even if a getString call throws.
        query.readStart();
        try
        {
        // A single row is expected; with no row ret stays null and null is returned.
        if(query.read())
        {
            // Columns are fetched by position, 1 through 13, so this mapping must follow the
            // query's column order.
            String protocol = query.getString(1);
            String server = query.getString(2);
            String port = query.getString(3);
            String context = query.getString(4);
            String user = query.getString(5);
            String pass = query.getString(6);
            String project = query.getString(7);
            String app_protocol = query.getString(8);
            String app_server = query.getString(9);
            String app_port = query.getString(10);
            String app_context = query.getString(11);
            String mover_ver = query.getString(12);
            String mover_url = query.getString(13);
            if(isMoverUrl)
            {
                // Without a mover version the URL is built from the stored connection parts
                if(mover_ver == null || mover_ver.length() == 0)
                {
                    StringBuffer b = new StringBuffer();
                    b.append(protocol);
                    b.append("://");
                    b.append(server);
                    b.append(":");
                    b.append(port);
                    b.append("/");
                    b.append(context);
                    mover_url = b.toString();
                }
                // When a mover version is present, the stored mover_url column is returned as is,
                // which may itself be null.
                ret = mover_url;
            } else
            {
                // The list order differs from the column order: user and password come first, then
                // protocol, server, port, context, project, the four application parts, version
                // and URL, and this is the order a caller receives.
                List details = new ArrayList(13);
                details.add(user);
                details.add(pass);
                details.add(protocol);
                details.add(server);
                details.add(port);
                details.add(context);
                details.add(project);
                details.add(app_protocol);
                details.add(app_server);
                details.add(app_port);
                details.add(app_context);
                details.add(mover_ver);
                details.add(mover_url);
                ret = details;
            }
        }
        } finally
        {
            query.close();
        }
        return ret;
    }
}
