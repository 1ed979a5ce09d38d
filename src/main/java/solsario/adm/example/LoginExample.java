package solsario.adm.example;

import java.util.Arrays;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.Product;
import solsario.adm.dimensions.session.BaseSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.dimensions.util.Options;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/**
 * What a client of the API does: log in to the server named by Options' test.login.*
 * settings, then run commands found by alias for an object. Against the stand-in of the
 * server, the login is refused by the licence check, and the example shows that answer.
 */
public class LoginExample {
  public static void main(String[] args) throws Exception {
    BaseSession session = new BaseSession();
    try {
      session.logIn(Options.getTestUser(), Options.getTestPassword(),
                    Options.getTestHost() + ":" + Options.getTestPort(), Options.getTestBaseDB(),
                    Options.getTestConnAlias(), null, null, "LoginExample");
    } catch (AdmException e) {
      System.out.println("The server refused the login: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
      return;
    }

    // A logged-in session is registered for this thread; commands then find it.
    DimSystem.getSystem().registerSession(session);
    try {
      Product product = (Product)AdmHelperCmd.getObject(AdmHelperCmd.newAdmBaseId("$GENERIC", Product.class));
      Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", product);
      cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {"-AdmAttrNames.description"}));
      cmd.execute();
      System.out.println("$GENERIC: " + product.getAttrValue("-AdmAttrNames.description"));
    } finally {
      DimSystem.getSystem().unregisterSession();
      session.logout();
    }
  }
}
