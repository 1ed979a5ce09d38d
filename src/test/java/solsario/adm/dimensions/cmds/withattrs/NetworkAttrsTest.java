/*
 * Checks the command lines recorded when network objects are updated. A network file system goes
 * through WithAttrs.Update and returns 'Operation completed', and an attribute it does not take is
 * refused. A node and a database instance go through _internal_net, each giving one line.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.NetFileSys;
import solsario.adm.dimensions.objects.NetInstance;
import solsario.adm.dimensions.objects.NetNode;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.framework.Cmd;

/** Network objects updated by command lines (_internal_net), a file system through WithAttrs.Update */
public class NetworkAttrsTest {
  static TestSession session;

  @BeforeAll
  static void open() throws Exception { session = TestSession.open("networktest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Cleared before each test, so the recorded list holds only the lines of that test.
   */
  @BeforeEach
  void clearLines() { session.getCmdLines().clear(); }

  @Test
  public void netFileSys() throws Exception {
    AdmObject fs = new NetFileSys("NFS");
    fs.setAttrValue("-AdmAttrNames.description", "Network file system");
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Update", fs);
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {"-AdmAttrNames.description"}));
    assertEquals("Operation completed", ((AdmResult)cmd.execute()).toString());
    // The description of several words is quoted, unlike the one-word Builds further down.
    assertEquals(Arrays.asList(new String[] {"UFS  /FS_NAME=NFS /DESCRIPTION=\"Network file system\""}), session.getCmdLines());

    // The same command rerun with status alone finds nothing it can update.
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {"-AdmAttrNames.status"}));
    assertThrows(DimInvalidAttributeException.class, () -> cmd.execute(), "nothing else to update");
  }

  @Test
  public void otherNetworkObjects() throws Exception {
    AdmObject node = new NetNode("BUILDHOST");
    node.setAttrValue("-AdmAttrNames.description", "Builds");
    node.setAttrValue("-AdmAttrNames.netnode_logical", Boolean.FALSE);
    node.setAttrValue("-AdmAttrNames.netnode_opsys", "UNIX");
    // The physical name is set but not listed in attributeNames, so the expected UNN line does not
    // carry it.
    node.setAttrValue("-AdmAttrNames.netnode_physical_name", "build1");
    Cmd cmd = AdmCmd.getCmd("_internal_net", node);
    // Here attributeNames is a set rather than a list; logical FALSE is expected as /LOGICAL=N and
    // the OS as /OS_NAME=UNIX.
    cmd.setAttrValue("-CmdArguments.attributeNames", new HashSet(Arrays.asList(new String[] {"-AdmAttrNames.description",
        "-AdmAttrNames.netnode_logical", "-AdmAttrNames.netnode_opsys"})));
    cmd.execute();

    // Node BUILDHOST and service DIM10 become /NN_NAME and /DB_SERVICE, and active TRUE becomes
    // /DB_ACTIVE=Y.
    AdmObject instance = new NetInstance("BUILDHOST", "DIM10");
    instance.setAttrValue("-AdmAttrNames.active", Boolean.TRUE);
    cmd = AdmCmd.getCmd("_internal_net", instance);
    cmd.setAttrValue("-CmdArguments.attributeNames", new HashSet(Arrays.asList(new String[] {"-AdmAttrNames.active"})));
    cmd.execute();
    // Both lines appear, in the order the commands ran.
    assertEquals(Arrays.asList(new String[] {"UNN  /NN_NAME=BUILDHOST /DESCRIPTION=Builds /LOGICAL=N /OS_NAME=UNIX",
        "UINS  /DB_SERVICE=DIM10 /NN_NAME=BUILDHOST /DB_ACTIVE=Y"}), session.getCmdLines());
  }
}
