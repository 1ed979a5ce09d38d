/*
 * Tests the _internal_pquery calls that save, read back and delete persistent queries. Each test
 * saves a filter together with a list of attribute names. It then reads the query back by filling
 * a PersistentQuery with query(), and checks the criteria, orders and attributes that return.
 * Every test deletes its query, so the users_queries table is empty again for the next test. The
 * last test also checks the originator rules that apply to deleting and saving.
 */
package solsario.adm.dimensions.objects.userattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.Item;
import solsario.adm.dimensions.objects.Part;
import solsario.adm.dimensions.objects.PersistentQuery;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.collections.FilterCriterion;
import solsario.adm.dimensions.objects.collections.FilterOrder;
import solsario.adm.dimensions.objects.core.AdmUid;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Persistent queries of requests saved, read back and deleted */
public class PersistentQueryTest {
  /**
   * Attribute names saved with each query; reading back must return an equal list.
   */
  static final List ATTRS = Arrays.asList(new String[] {"-AdmAttrNames.status", "-AdmAttrNames.description"});

  @BeforeAll
  static void open() throws Exception { TestSession.open("persistentquerytest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Renders each criterion as name=value/flags followed by a space, in iteration order.
   */
  static String criteria(Filter filter) {
    StringBuffer ret = new StringBuffer();
    for (Iterator it = filter.criteria().iterator(); it.hasNext();) {
      FilterCriterion crit = (FilterCriterion)it.next();
      ret.append(crit.getAttrName()).append('=').append(crit.getValue()).append('/').append(crit.getFlags()).append(' ');
    }
    return ret.toString();
  }

  @Test
  public void savedReadBackAndDeleted() throws Exception {
    FilterImpl filter = new FilterImpl(new FilterOrder("-AdmAttrNames.create_date", FilterImpl.FILTER_DESCENDING));
    filter.add("-AdmAttrNames.status", "OPEN");
    // A relation to Part uid 5 comes back with the attribute name "Any Relationship" and the
    // object's spec as its value, still with flags 512.
    filter.addRel(object(5, Part.class), 0);
    // A null first argument saves a new query under this name, class and user. The final false
    // saves it as not public, and reading back returns Boolean.FALSE.
    _internal_pquery.put(null, "open requests", ChangeDocument.class, TestSession.USER, filter, ATTRS, false);

    // A PersistentQuery with the same name, class and user as the put finds the saved row when
    // query() fills in the listed attributes.
    PersistentQuery pq = new PersistentQuery("1280", "open requests", ChangeDocument.class, TestSession.USER);
    query(pq, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.prstqry_filter", "-AdmAttrNames.prstqry_attribute_names",
      "-AdmAttrNames.prstqry_is_public", "-AdmAttrNames.originator"));
    // The filter comes back as a Filter with its criteria in the saved order and its single order
    // intact.
    Filter saved = (Filter)pq.getAttrValue("-AdmAttrNames.prstqry_filter");
    assertEquals("-AdmAttrNames.status=OPEN/8 Any Relationship=$GENERIC:$GENERIC.A;1/512 ", criteria(saved));
    FilterOrder order = (FilterOrder)((List)saved.orders()).get(0);
    assertEquals("-AdmAttrNames.create_date", order.getAttrName());
    assertEquals(FilterImpl.FILTER_DESCENDING, order.getFlags());
    assertEquals(ATTRS, pq.getAttrValue("-AdmAttrNames.prstqry_attribute_names"));
    assertEquals(Boolean.FALSE, pq.getAttrValue("-AdmAttrNames.prstqry_is_public"));
    assertEquals(TestSession.USER, pq.getAttrValue("-AdmAttrNames.originator"));

    // saved again, public: the same query
    long uid = ((AdmUid)pq.getAttrValue("-AdmAttrNames.object_uid")).getUid();
    // Saving through an existing PersistentQuery returns its same uid and replaces the filter. The
    // true argument makes it public, which shows as Y in public_query.
    assertEquals(uid, _internal_pquery.put(pq, new FilterImpl(new FilterCriterion("-AdmAttrNames.status", "CLOSED")), ATTRS, true));
    // The table still holds one row, so the second save updated the query instead of adding one.
    assertEquals(uid + " open requests Y", rows("SELECT obj_uid || ' ' || obj_id || ' ' || public_query FROM users_queries"));
    // get returns the latest filter, so only the CLOSED criterion is left.
    assertEquals("-AdmAttrNames.status=CLOSED/8 ", criteria(_internal_pquery.get(pq, new Vector())));

    // Deleting removes the row, leaving the table empty for the other tests.
    _internal_pquery.delete(pq);
    assertEquals("", rows("SELECT obj_uid FROM users_queries"));
  }

  @Test
  public void queryOfItemsReadBack() throws Exception {
    FilterImpl filter = new FilterImpl();
    filter.add("-AdmAttrNames.status", "OPEN");
    // Queries on Item objects are saved and read back in the same way.
    _internal_pquery.put(null, "open items", Item.class, TestSession.USER, filter, ATTRS, false);
    PersistentQuery pq = new PersistentQuery("1280", "open items", Item.class, TestSession.USER);
    query(pq, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.prstqry_filter"));
    assertEquals("-AdmAttrNames.status=OPEN/8 ", criteria((Filter)pq.getAttrValue("-AdmAttrNames.prstqry_filter")));
    _internal_pquery.delete(pq);
  }

  @Test
  public void criteriaReadBackInTheirOrder() throws Exception {
    FilterImpl filter = new FilterImpl();
    // The same relation is added twice with a plain criterion between them. All three read back in
    // that order, and the duplicate is kept.
    filter.addRel(object(5, Part.class), 0);
    filter.add("-AdmAttrNames.status", "OPEN");
    filter.addRel(object(5, Part.class), 0);
    _internal_pquery.put(null, "mixed", ChangeDocument.class, TestSession.USER, filter, ATTRS, false);
    PersistentQuery pq = new PersistentQuery("1280", "mixed", ChangeDocument.class, TestSession.USER);
    query(pq, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.prstqry_filter"));
    assertEquals("Any Relationship=$GENERIC:$GENERIC.A;1/512 -AdmAttrNames.status=OPEN/8 Any Relationship=$GENERIC:$GENERIC.A;1/512 ",
      criteria((Filter)pq.getAttrValue("-AdmAttrNames.prstqry_filter")));
    _internal_pquery.delete(pq);
  }

  @Test
  public void queryInTheOldForm() throws Exception {
    FilterImpl filter = new FilterImpl(new FilterOrder("-AdmAttrNames.id", FilterImpl.FILTER_ASCENDING));
    filter.add("-AdmAttrNames.status", "OPEN");
    // putCustom also takes display headings for the attribute names and returns the new uid.
    // Reading back through PersistentQuery still gives the same filter and the same attribute
    // names.
    long uid = _internal_pquery.putCustom("1280", "mine", ChangeDocument.class, TestSession.USER, filter, ATTRS,
      Arrays.asList(new String[] {"Status", "Description"}), false);

    PersistentQuery pq = new PersistentQuery("1280", "mine", ChangeDocument.class, TestSession.USER);
    query(pq, Arrays.asList("-AdmAttrNames.object_uid", "-AdmAttrNames.prstqry_filter", "-AdmAttrNames.prstqry_attribute_names"));
    assertEquals(uid, ((AdmUid)pq.getAttrValue("-AdmAttrNames.object_uid")).getUid());
    assertEquals("-AdmAttrNames.status=OPEN/8 ", criteria((Filter)pq.getAttrValue("-AdmAttrNames.prstqry_filter")));
    assertEquals(ATTRS, pq.getAttrValue("-AdmAttrNames.prstqry_attribute_names"));

    // only its originator deletes a query, only the current user saves one
    pq.setAttrValue("-AdmAttrNames.originator", "OTHER");
    // Once the originator differs from the current user, delete is refused with
    // DimInvalidAttributeException.
    assertThrows(DimInvalidAttributeException.class, () -> _internal_pquery.delete(pq));
    // putCustom for a user other than the current one is refused.
    assertThrows(DimInvalidAttributeException.class,
      () -> _internal_pquery.putCustom("1280", "theirs", ChangeDocument.class, "OTHER", filter, ATTRS, null, false));
    // A fresh object with the real originator can delete the query.
    _internal_pquery.delete(new PersistentQuery("1280", "mine", ChangeDocument.class, TestSession.USER));
    // After the delete, client_data is empty and sysobj_catalogue has no rows outside class 100.
    assertEquals("", rows("SELECT obj_uid FROM client_data") + rows("SELECT obj_uid FROM sysobj_catalogue WHERE obj_class <> 100"));
  }
}
