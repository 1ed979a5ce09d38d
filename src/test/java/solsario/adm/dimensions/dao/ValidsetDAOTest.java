/*
 * Creates a valid set with four values through ValidsetDAO inside one DBIOTransactionManager
 * transaction, then renames it, changes and removes values and renumbers. It checks the stored
 * rows with SQL, and a second transaction deletes the set and checks that both its definition and
 * its values are gone.
 */
package solsario.adm.dimensions.dao;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Valid sets in the database */
public class ValidsetDAOTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("validsettest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void createUpdateRenumberAndDelete() throws Exception {
    // The DAO works on the transaction's DBIO; the assertions on stored rows come after execute
    // returns, outside the transaction.
    new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      public void execute(DBIO dbio) throws Exception {
        ValidsetDAO dao = new ValidsetDAO(dbio);
        dao.create(10, "COLOURS", "PAYROLL", 1, "Colours", null);
        // Values go in at display orders 2, 5, 7 and 9, leaving gaps for renumbering to close; the
        // one at 9 has a null first column.
        dao.insertValue(10, 2, "red", null, null, null, null, null, null, null);
        dao.insertValue(10, 5, "green", null, null, null, null, null, null, null);
        dao.insertValue(10, 7, "blue", null, null, null, null, null, null, null);
        dao.insertValue(10, 9, null, null, null, null, null, null, null, null);
        // Renames the set and changes its description; the row check below shows both took effect.
        dao.update(10, "COLORS", null, "Colors", null);
        dao.updateValue(10, 7, "navy", null, null, null, null, null, null, null);
        assertTrue(dao.hasValue(10, 5));
        // Removes the value at order 5, which hasValue confirmed just before.
        dao.removeValues(10, Arrays.asList(new Object[] {Integer.valueOf(5)}));
        // After the removal, red (order 2) and navy (order 7) get orders 1 and 2, keeping their
        // relative order.
        dao.renumberValues(10);
      }
    });
    assertEquals("COLORS Colors", rows("SELECT vs_name || ' ' || description FROM valid_set_defs WHERE vs_uid = :I1", 10L));
    assertEquals("1:red 2:navy", rows("SELECT display_order || ':' || col1 FROM valid_set_values WHERE vs_uid = :I1 ORDER BY display_order", 10L));

    new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      // Deleting by uid alone must remove the definition row and every value row, as the two empty
      // results show.
      public void execute(DBIO dbio) throws Exception { new ValidsetDAO(dbio).delete(10); }
    });
    assertEquals("", rows("SELECT vs_name FROM valid_set_defs WHERE vs_uid = :I1", 10L));
    assertEquals("", rows("SELECT col1 FROM valid_set_values WHERE vs_uid = :I1", 10L));
  }
}
