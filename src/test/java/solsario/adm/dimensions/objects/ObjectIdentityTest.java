/*
 * Builds objects from specs, uids and parts, checks that each spec is split into named attributes
 * and rebuilt when one changes, and checks how scope and complex specs are handled. The second
 * test covers twins, which let an object get its counterpart id without a query, and equality,
 * hashing and ordering, which follow the object's id.
 */
package solsario.adm.dimensions.objects;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.objects.core.AdmComplexSpec;
import solsario.adm.dimensions.objects.core.AdmSpec;
import solsario.adm.dimensions.objects.core.AdmSpecTwin;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.objects.core.AdmUidTwin;
import solsario.adm.exception.AdmObjectException;

/** Objects parse their specs into attributes, rebuild them, and compare by id */
public class ObjectIdentityTest {

  @Test
  public void specsAreParsedIntoAttributesAndRebuilt() throws Exception {
    // The spec splits as product:id.variant-type;revision, giving P, X, A, SRC and 1.
    Item item = new Item(new AdmSpec("P:X.A-SRC;1", Item.class));
    assertEquals(Arrays.asList("P", "X", "A", "SRC", "1"), Arrays.asList(item.getAttrValue("-AdmAttrNames.product_name"),
        item.getAttrValue("-AdmAttrNames.id"), item.getAttrValue("-AdmAttrNames.variant"),
        item.getAttrValue("-AdmAttrNames.type_name"), item.getAttrValue("-AdmAttrNames.revision")));
    // Changing one attribute rebuilds the spec text from all of them.
    item.setAttrValue("-AdmAttrNames.revision", "2");
    assertEquals("P:X.A-SRC;2", item.getAdmSpec().getSpec());
    assertEquals("Item [P:X.A-SRC;2]", item.toString());

    Type type = new Type("P", "BUG", ChangeDocument.class);
    // A type's spec is its product, a colon, its name, a dash and the full name of the class it
    // types.
    assertEquals("P:BUG-solsario.adm.dimensions.objects.ChangeDocument", type.getAdmSpec().getSpec());
    assertEquals(ChangeDocument.class, type.getAttrValue("-AdmAttrNames.parent_class"));
    assertEquals("BUG", type.getTypeName());
    // A type cannot be a type of Type.
    assertThrows(AdmObjectException.class, () -> new Type("P", "BUG", Type.class));

    // a state is named within its life cycle, which is its scope
    LifeCycleState state = new LifeCycleState("RAISED", new LifeCycle("LC_BUG"));
    assertEquals("RAISED", state.getAdmSpec().getSpec());
    assertEquals(new AdmSpec("LC_BUG", LifeCycle.class), state.getAdmSpec().getScope());
    // The scope must be a life cycle, so a spec of class Item is rejected.
    assertThrows(AdmObjectException.class, () -> new LifeCycleState("RAISED", new AdmSpec("LC_BUG", Item.class)));

    // uids in the spec are kept as numbers and written back
    FileAreaFilterRule rule = new FileAreaFilterRule(new AdmSpec("12:34", FileAreaFilterRule.class));
    // The second colon part, 34, becomes the rule uid as a Long, and the spec is rebuilt from the
    // parts unchanged.
    assertEquals(Long.valueOf(34), rule.getAttrValue("-AdmAttrNames.area_filter_rule_uid"));
    assertEquals("12:34", rule.getAdmSpec().getSpec());

    // a leading "product:" part is kept
    assertEquals("P:42", new DeploymentJob(new AdmSpec("P:42", DeploymentJob.class)).getAdmSpec().getSpec());
    assertEquals("PRJ/VIEW:OP", new ProfileView("PRJ/VIEW:OP").getAdmSpec().getSpec());
    assertEquals("PRJ/VIEW:OP", new ProfileOperation("PRJ/VIEW:OP").getAdmSpec().getSpec());

    // a complex spec: its components become the attributes
    RoleAssignment ra = new RoleAssignment(new AdmSpec("JOE:DEVELOPER:P:WS:PART:A:1:\"\":P:0", RoleAssignment.class));
    assertTrue(ra.getAdmSpec() instanceof AdmComplexSpec);
    assertEquals("DEVELOPER", ra.getAttrValue("-AdmAttrNames.role_assign_role"));
    assertEquals("", ra.getAttrValue("-AdmAttrNames.role_assign_cap"));
    assertEquals("", ra.getAttrValue("-AdmAttrNames.role_assign_group_uid"), "group uid 0 is no group");
    // The display id is the role followed by the user in parentheses.
    assertEquals("DEVELOPER (JOE)", ra.getDisplayId());
    // Components taken from the parsed spec build an equal spec.
    assertEquals(ra.getAdmSpec(), new RoleAssignment(((AdmComplexSpec)ra.getAdmSpec()).getSpecComponents()).getAdmSpec());
  }

  @Test
  public void twinsGiveTheOtherIdWithoutAQueryAndIdsDecideEquality() throws Exception {
    AdmUidTwin uid = new AdmUidTwin(7, Item.class, null);
    uid.setTwin(new AdmSpec("P:X.A-SRC;1", Item.class));
    // The uid's twin already holds the spec, so getAdmSpec and getId answer from it without a
    // session.
    Item byUid = new Item(uid);
    assertEquals("P:X.A-SRC;1", byUid.getAdmSpec().getSpec());
    assertEquals("X", byUid.getId());

    // a uid object whose spec is complex keeps the twin through the complex spec
    AdmSpecTwin spec = new AdmSpecTwin("ACME:LONDON:PAY", Customer.class, null);
    spec.setTwin(new AdmUid(42, Customer.class));
    // The spec twin supplies uid 42, and the complex spec's second component, LONDON, becomes the
    // location.
    Customer customer = new Customer(spec);
    assertEquals(42, customer.getUid());
    assertEquals("LONDON", customer.getAttrValue("-AdmAttrNames.customer_location"));

    Item a = new Item("P", "X", "A", "SRC", "1");
    Item b = new Item(new AdmSpec("P:X.A-SRC;1", Item.class));
    // Built from five parts or from the spec text, the two items are equal and hash alike, so a
    // set holding one finds the other.
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertTrue(new HashSet(Arrays.asList(a)).contains(b));
    // add returns true, so hashing an object with no id does not throw.
    assertTrue(new HashSet().add(new User()), "an object with no id can be hashed");
    assertEquals(0, a.compareTo(b));
    // Items that differ only in id order by it: X comes before Y.
    assertTrue(a.compareTo(new Item("P", "Y", "A", "SRC", "1")) < 0);
    // the uid, when known, is the id: an object known by uid differs from one known by spec
    assertNotEquals(byUid, b);
    assertEquals(byUid, new Item(new AdmUid(7, Item.class)));
    // Same product and name, but the class differs, so they are unequal.
    assertNotEquals(a, new Type("P", "X", Item.class));
    assertFalse(a.equals(null));
    // compareTo accepts only objects of this kind; a String throws ClassCastException.
    assertThrows(ClassCastException.class, () -> a.compareTo("P:X.A-SRC;1"));
    // objects built from a name carry their own type in the spec
    assertEquals(new RoleSection(new AdmSpec("SEC", RoleSection.class)), new RoleSection("SEC"));
    // "RPT" with revision "1" gives the spec RPT;1.
    assertEquals(new UserReportFile(new AdmSpec("RPT;1", UserReportFile.class)), new UserReportFile("RPT", "1"));
  }
}
