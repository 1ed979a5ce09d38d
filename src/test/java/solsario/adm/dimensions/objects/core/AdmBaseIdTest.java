/*
 * Checks that spec and uid ids compare as values by kind, class, text and scope, with matching
 * hash codes and clone strings. It checks that twins point at their counterpart but compare like
 * plain ids, and that a complex spec's text parses back into the components it was built from.
 */
package solsario.adm.dimensions.objects.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.util.Encoding;

/** Object ids are values; twins carry their counterpart */
public class AdmBaseIdTest {
  // stand-ins for object classes, which are only used as the id's type
  static class User { }
  static class LifeCycle { }
  static class LifeCycleState { }
  static class RoleAssignment { }

  @Test
  public void idsAreEqualByKindTypeValueAndScope() {
    AdmSpec spec = new AdmSpec("JOE", User.class);
    // Passing a null scope gives the same id, hash and clone string as passing none.
    AdmSpec same = new AdmSpec("JOE", User.class, (AdmBaseId)null);
    assertEquals(spec, same);
    assertEquals(spec.hashCode(), same.hashCode());
    assertEquals(spec.toCloneString(), same.toCloneString());
    assertEquals("JOE", spec.toString());

    // The class is part of identity, and toCloneString keeps it apart as well.
    assertNotEquals(spec, new AdmSpec("JOE", LifeCycle.class), "other type");
    assertNotEquals(spec, new AdmSpec("ANN", User.class), "other spec");
    assertNotEquals(spec.toCloneString(), new AdmSpec("JOE", LifeCycle.class).toCloneString());

    AdmUid uid = new AdmUid(42, User.class);
    assertEquals(uid, new AdmUid(42, User.class));
    assertEquals(uid.toCloneString(), new AdmUid(42, User.class).toCloneString());
    assertNotEquals(uid, new AdmUid(43, User.class));
    // A uid prints as its number.
    assertEquals("42", uid.toString());
    // a uid never equals a spec, even one with the same text
    assertNotEquals(new AdmSpec("42", User.class), uid);
    assertNotEquals(uid, new AdmSpec("42", User.class));
    // The clone string also keeps the kind of id apart.
    assertNotEquals(new AdmSpec("42", User.class).toCloneString(), uid.toCloneString());

    // the same state in two life cycles: the scope tells them apart
    AdmSpec inA = new AdmSpec("RAISED", LifeCycleState.class, new AdmSpec("A", LifeCycle.class));
    AdmSpec inB = new AdmSpec("RAISED", LifeCycleState.class, new AdmSpec("B", LifeCycle.class));
    assertNotEquals(inA, inB);
    assertNotEquals(inA.toCloneString(), inB.toCloneString());
    // A spec rebuilt from the scope objects is equal, and getScope gives back the life cycle spec.
    assertEquals(inA, new AdmSpec("RAISED", LifeCycleState.class, inA.getScopeObjects()));
    assertEquals(new AdmSpec("A", LifeCycle.class), inA.getScope());
  }

  @Test
  public void twinsCarryTheirCounterpartAndCompareAsPlainIds() {
    AdmSpecTwin spec = new AdmSpecTwin("JOE", User.class, null);
    AdmUidTwin uid = new AdmUidTwin(42, User.class, null);
    // Each twin points at the other, set by hand here.
    spec.setTwin(uid);
    uid.setTwin(spec);
    assertSame(uid, ((AdmTwin)spec).getTwin());
    assertSame(spec, ((AdmTwin)uid).getTwin());

    // A twin equals the plain id with the same text and class in both directions, so the twin link
    // is no part of equality.
    assertEquals(new AdmSpec("JOE", User.class), spec);
    assertEquals(spec, new AdmSpec("JOE", User.class));
    assertEquals(new AdmUid(42, User.class).hashCode(), uid.hashCode());
    assertEquals(new AdmUid(42, User.class).toCloneString(), uid.toCloneString());

    // The link can be cleared, leaving an ordinary uid.
    uid.setTwin(null);
    assertNull(uid.getTwin());
  }

  @Test
  public void complexSpecTextParsesBackToItsComponents() {
    // Components with a space, a colon, nothing at all, and a quote with an @ test each quoting
    // case.
    List comps = Arrays.asList(new String[] {"JOE", "DEV LEAD", "PAY:ROLL", "", "x\"y@z"});
    AdmComplexSpec spec = new AdmComplexSpec(comps, RoleAssignment.class);
    assertEquals(comps, Encoding.parseSpecList(spec.getSpec()));
    // Plain components stay bare; those with a space, a colon or no text are quoted, and inside
    // quotes @ escapes both " and @.
    assertEquals("JOE:\"DEV LEAD\":\"PAY:ROLL\":\"\":\"x@\"y@@z\"", spec.getSpec());
    // A plain spec of the same text and class equals the complex spec.
    assertEquals(new AdmSpec(spec.getSpec(), RoleAssignment.class), spec);
    // a single plain component is the spec itself
    assertEquals("REQ1", new AdmComplexSpec(Arrays.asList(new String[] {"REQ1"}), RoleAssignment.class).getSpec());
  }
}
