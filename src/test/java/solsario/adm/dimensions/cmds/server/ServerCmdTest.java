/*
 * Runs server commands, with no object or bound to one object, on a session opened without extra
 * rows, and checks each result or the exception thrown. Commands are built through AdmCmd.getCmd,
 * except GetSymbol, which is taken from the system's command factory as an RPCCmd and run again
 * after its symbol argument changes. QuerySecurityZone, RefreshAttrCache and Suspend each throw
 * AttrException when bound to a Product.
 */
package solsario.adm.dimensions.cmds.server;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.RPCCmd;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.objects.SecurityZone;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.User;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;

/** The server's version, current work set, symbols, mover and security zone; suspending */
public class ServerCmdTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("servertest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void versionWorkSetAndSymbol() throws Exception {
    assertEquals(Arrays.asList(new Object[] {"10.1", "1", "10.1.0"}), AdmCmd.getCmd("Server.QueryVersion").execute());

    Cmd cws = AdmCmd.getCmd("Server.GetCws");
    // With rel_is_default false the result is a two-element list: the work set's uid as a Long,
    // then the WorkSet itself.
    cws.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.FALSE);
    List current = (List)cws.execute();
    WorkSet ws = (WorkSet)current.get(1);
    assertEquals("$GENERIC:$GLOBAL", ws.getAdmSpec().getSpec());
    assertEquals(Long.valueOf(ws.getUid()), current.get(0));

    RPCCmd symbol = (RPCCmd)DimSystem.getSystem().getAdmCmdFactory().getCmd("GetSymbol");
    symbol.setAttrValue("symbol", "PCMS_ESCAPE_CHAR");
    assertEquals("@", symbol.execute());
    // The same command object is reused with only its symbol changed. An unknown symbol makes
    // execute throw instead of returning a value.
    symbol.setAttrValue("symbol", "NO_SUCH_SYMBOL");
    assertThrows(DimBaseCmdException.class, () -> symbol.execute());
  }

  @Test
  public void moverDetails() throws Exception {
    Cmd cmd = AdmCmd.getCmd("Server.MoverDetails");
    // Without a mover_config row the command returns null.
    assertNull(cmd.execute(), "no mover");
    sql("INSERT INTO mover_config (protocol, server, port, context, user_name, password, project, app_protocol,"
        + " app_server, app_port, app_context, mover_version, mover_url) VALUES ('http', 'localhost', '8080', 'mover', 'dm',"
        + " 'pw', 'P1', 'https', 'localhost', '8443', 'app', '', 'http://localhost/stored')");
    // The row's fields come back in a fixed order with user and password first, and the empty
    // mover_version comes back as null.
    assertEquals(Arrays.asList(new Object[] {"dm", "pw", "http", "localhost", "8080", "mover", "P1", "https", "localhost",
        "8443", "app", null, "http://localhost/stored"}), cmd.execute());
    cmd.setAttrValue("-CmdArguments.mover_url", Boolean.TRUE);
    assertEquals("http://localhost:8080/mover", cmd.execute(), "built when there is no mover version");
    sql("UPDATE mover_config SET mover_version = '2'");
    assertEquals("http://localhost/stored", cmd.execute());
  }

  @Test
  public void securityZoneOfAUser() throws Exception {
    // The current user's zone has the name the session was opened with.
    SecurityZone zone = (SecurityZone)AdmCmd.getCmd("Server.QuerySecurityZone", AdmCmd.getCurRootObj(User.class)).execute();
    assertEquals("servertest", zone.getAdmSpec().getSpec());
    assertThrows(AttrException.class, () -> AdmCmd.getCmd("Server.QuerySecurityZone", new Product("PAYROLL")).execute());
  }

  @Test
  public void attributeCacheOfAType() throws Exception {
    assertNull(AdmCmd.getCmd("Server.RefreshAttrCache", new Type("PAYROLL", "SRC", Item.class)).execute());
    assertThrows(AttrException.class, () -> AdmCmd.getCmd("Server.RefreshAttrCache", new Product("PAYROLL")).execute());
  }

  @Test
  public void suspendAPart() throws Exception {
    Cmd cmd = AdmCmd.getCmd("Actionable.Suspend", new Part(new AdmSpec("PAYROLL:GUI.A;1", Part.class)));
    // The result is a reply text, SUCCESS followed by SPV and the part spec, although no part rows
    // were inserted.
    assertEquals("SUCCESS: SPV PAYROLL:GUI.A;1", cmd.execute());
    assertThrows(AttrException.class, () -> AdmCmd.getCmd("Actionable.Suspend", new Product("PAYROLL")).execute());
  }
}
