/*
 * Inserts a product, an item type, an item spec and a revision into the test session's tables,
 * then checks that an object built from a uid fetches and parses its spec and that one built from
 * a spec fetches its uid, and that unknown objects throw. The second test checks that an id
 * fetched for a twin is paired back with it, and that a twin that disagrees with the server is
 * dropped and fetched again.
 */
package solsario.adm.dimensions.objects;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmSpecTwin;
import solsario.adm.dimensions.objects.core.AdmTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidTwin;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmObjectException;

/** An object known by uid gets its spec from the server, one known by spec its uid */
public class UidSpecQueryTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("uidspectest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (100, 'PAYROLL')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (110, 'PAYROLL', 'SRC', 'I')");
    sql("INSERT INTO item_spec_catalogue (obj_spec_uid, product_id, obj_id, variant, type_uid)"
        + " VALUES (120, 'PAYROLL', 'HELLO', 'A', 110)");
    // Item uid 121 ties revision 1 to spec 120, which gives product PAYROLL, id HELLO, variant A
    // and, through type 110, type name SRC.
    sql("INSERT INTO item_catalogue (obj_uid, obj_spec_uid, revision, type_uid) VALUES (121, 120, '1', 110)");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void uidAndSpecComeFromTheServer() throws Exception {
    Item item = new Item(new AdmUid(121, Item.class));
    // The spec is assembled from the seeded rows as PAYROLL:HELLO.A-SRC;1.
    assertEquals("PAYROLL:HELLO.A-SRC;1", item.getAdmSpec().getSpec());
    assertEquals("HELLO", item.getId());
    assertEquals("SRC", item.getAttrValue("-AdmAttrNames.type_name"), "the fetched spec is parsed");

    Part part = new Part(new AdmSpec("$GENERIC:$GENERIC.A;1", Part.class));
    // These uids and specs are not inserted by this class; the session already holds them when the
    // test starts.
    assertEquals(5, part.getUid());
    assertEquals("$GENERIC.A", new Part(new AdmUid(5, Part.class)).getDisplayId());
    assertEquals("$GENERIC:$GLOBAL", new WorkSet(new AdmUid(21, WorkSet.class)).getDisplayId());
    assertEquals(2, new User("DMSYS").getUid());
    assertEquals("PAYROLL", new Product(new AdmUid(100, Product.class)).getId());

    // Building the Product does not fail; the failure comes only when getAdmSpec asks for a uid
    // that does not exist.
    assertThrows(AdmObjectException.class, () -> new Product(new AdmUid(4711, Product.class)).getAdmSpec(), "no such object");
    assertThrows(AdmObjectException.class, () -> new Product("NOSUCH").getUid());
  }

  @Test
  public void theIdFetchedForATwinIsPairedWithIt() throws Exception {
    // a uid that may carry its spec gets the fetched spec as a twin of its own
    AdmUidTwin uid = new AdmUidTwin(121, Item.class, null);
    Item item = new Item(uid);
    AdmSpec spec = item.getAdmSpec();
    assertTrue(spec instanceof AdmSpecTwin);
    // The fetched spec is itself a twin pointing back at the very uid it came from.
    assertSame(uid, ((AdmTwin)spec).getTwin());

    AdmSpecTwin productSpec = new AdmSpecTwin("PAYROLL", Product.class, null);
    Product product = new Product(productSpec);
    AdmUid productUid = product.getAdmUid();
    assertEquals(100, productUid.getUid());
    // The same pairing works the other way: the fetched uid's twin is the original spec.
    assertSame(productSpec, ((AdmTwin)productUid).getTwin());

    // a uid whose spec twin is stale: querying the id drops the twin and fetches the spec again
    AdmUidTwin stale = (AdmUidTwin)AdmHelperCmd.newAdmBaseId(2, BaselineCreationMechanism.class, null,
        AdmHelperCmd.newAdmBaseId("Normal", BaselineCreationMechanism.class));
    // The id comes from the server, not from the twin, and the twin is cleared.
    assertEquals("Revised", new BaselineCreationMechanism(stale).getId());
    assertNull(stale.getTwin());
  }
}
