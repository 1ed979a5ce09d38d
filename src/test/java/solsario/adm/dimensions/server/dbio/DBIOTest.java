/*
 * Tests DBIO, which runs numbered SQL messages or inline SQL with :I<n> placeholders. A DBIO is
 * prepared by number or by text, inputs are bound in placeholder order, and then it is read or
 * written. The tests also cover how writes relate to commit and rollback, including
 * DBIOTransactionManager. All tests share the valid_set_values rows, so each test uses its own
 * vs_uid (1 or 2) to keep its counts apart.
 */
package solsario.adm.dimensions.server.dbio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.MessageNotFoundException;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;

/** SQL through DBIO against the stand-in */
public class DBIOTest {
  @BeforeAll
  static void open() throws Exception { TestSession.open("dbiotest"); }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Binds ten inputs in order (vs uid, display order, col1, then seven null strings) to message
   * 1028, writes with flag 65536 and closes with flag 131072. Because resetMessage is called
   * first, one DBIO can be used for several inserts.
   */
  static void insertValue(DBIO dbio, long vsUid, long order, String col1) throws AdmException {
    dbio.resetMessage(1028);
    dbio.bindInput(vsUid);
    dbio.bindInput(order);
    dbio.bindInput(col1);
    for (int i = 0; i < 7; i++) dbio.bindInput(null, String.class);
    dbio.write(65536);
    dbio.close(131072);
  }

  /**
   * Message 1166 counts the valid_set_values rows of one vs_uid and returns the single value.
   */
  static int count(long vsUid) throws AdmException {
    DBIO q = new DBIO(1166);
    q.bindInput(vsUid);
    q.readStart();
    q.read();
    return q.getInt(1);
  }

  @Test
  public void messagesInlineSqlAndListBinds() throws Exception {
    // Built with false, this DBIO only collects the writes, and commit() below makes them
    // permanent.
    DBIO dbio = new DBIO(false);
    insertValue(dbio, 1, 3, "c");
    insertValue(dbio, 1, 1, "a");
    insertValue(dbio, 1, 2, "b");
    dbio.commit();

    // Message 1627 returns display order and col1 for the set, sorted by order, so the inserts
    // made in the order 3, 1, 2 read back as "1a2b3c".
    DBIO read = new DBIO(1627);
    read.bindInput(1L);
    read.readStart();
    StringBuffer rows = new StringBuffer();
    while (read.read()) rows.append(read.getLong(1)).append(read.getString(2));
    assertEquals("1a2b3c", rows.toString());

    DBIO inline = new DBIO("SELECT col1 FROM valid_set_values WHERE vs_uid = :I1 AND display_order = :I2 ORDER BY display_order");
    inline.bindInput(1L);
    // A List bound to one placeholder matches any of its values. Orders 1 and 3 give "ac".
    inline.bindInput(Arrays.asList(new Object[] {Integer.valueOf(1), Integer.valueOf(3)}));
    inline.readStart();
    rows.setLength(0);
    while (inline.read()) rows.append(inline.getString(1));
    assertEquals("ac", rows.toString());
    // The DB type the session reports for this database.
    assertEquals(5, inline.getDBType());
  }

  @Test
  public void deferredWritesAndTransactions() throws Exception {
    DBIO dbio = new DBIO(false);
    // A write with flag 65536 stays in the open transaction, so rollback removes it.
    insertValue(dbio, 2, 1, "x");
    dbio.rollback();
    assertEquals(0, count(2), "a deferred write is rolled back");

    // Message 1028 with all eight column values bound as "v".
    DBIO direct = new DBIO(1028);
    direct.bindInput(2L);
    direct.bindInput(1L);
    for (int i = 0; i < 8; i++) direct.bindInput("v");
    // Plain write() returns the row count (1) and commits. The rollback on the next line therefore
    // leaves the row in place.
    assertEquals(1, direct.write());
    new DBIO(false).rollback();
    assertEquals(1, count(2), "write() commits");

    // The transaction manager commits the work when execute returns normally, so the count rises
    // to 2.
    new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      public void execute(DBIO ctx) throws Exception { insertValue(ctx, 2, 2, "y"); }
    });
    assertEquals(2, count(2));

    // The second statement fails on a missing table. The manager throws DBIOException and rolls
    // back the earlier insert of "z" as well.
    assertThrows(DBIOException.class, () -> new DBIOTransactionManager().execute(new DBIOTransactionManager.DBIOTransaction() {
      public void execute(DBIO ctx) throws Exception {
        insertValue(ctx, 2, 3, "z");
        ctx.resetSQL("INSERT INTO no_such_table VALUES (:I1)");
        ctx.bindInput(1L);
        ctx.write(65536);
      }
    }));
    assertEquals(2, count(2), "the failed transaction is rolled back");
  }

  @Test
  public void unknownMessageAndBadSql() throws Exception {
    // An unknown message number fails in the constructor.
    assertThrows(MessageNotFoundException.class, () -> new DBIO(999999));
    DBIO bad = new DBIO("SELECT nothing FROM no_such_table");
    // Bad inline SQL is accepted at construction and fails only at readStart.
    assertThrows(DBIOException.class, () -> bad.readStart());
  }
}
