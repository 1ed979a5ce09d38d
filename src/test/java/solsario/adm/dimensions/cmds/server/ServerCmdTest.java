package solsario.adm.dimensions.cmds.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.RPCCmd;
import solsario.adm.dimensions.objects.WorkSet;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** C12: the server's version, current work set and symbols from the stand-in */
public class ServerCmdTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("servertest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void versionWorkSetAndSymbol() throws Exception {
    assertEquals(Arrays.asList(new Object[] {"10.1", "1", "10.1.0"}), AdmCmd.getCmd("Server.QueryVersion").execute());

    Cmd cws = AdmCmd.getCmd("Server.GetCws");
    cws.setAttrValue("-AdmAttrNames.rel_is_default", Boolean.FALSE);
    List current = (List)cws.execute();
    WorkSet ws = (WorkSet)current.get(1);
    assertEquals("$GENERIC:$GLOBAL", ws.getAdmSpec().getSpec());
    assertEquals(Long.valueOf(ws.getUid()), current.get(0));

    RPCCmd symbol = (RPCCmd)DimSystem.getSystem().getAdmCmdFactory().getCmd("GetSymbol");
    symbol.setAttrValue("symbol", "PCMS_ESCAPE_CHAR");
    assertEquals("@", symbol.execute());
  }
}
