/*
 * Checks EightListGrid's cell storage, its column and row views, its size and its equality. Each
 * test fills grids through set, then reads them back with get, getX, getY, size and equals.
 */
package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** EightListGrid */
public class EightListGridTest {
  @Test
  public void cellsColumnsAndRows() {
    EightListGrid grid = new EightListGrid();
    assertTrue(grid.isEmpty());
    grid.set(0, 0, "a");
    grid.set(2, 1, "b");
    // Column 8 is past the grid, so this set is expected to leave no trace: get(8, 0) stays null
    // and the width stays 8.
    grid.set(8, 0, "ignored");
    assertFalse(grid.isEmpty());
    assertEquals("b", grid.get(2, 1));
    assertNull(grid.get(1, 0));
    assertNull(grid.get(8, 0));
    assertNull(grid.get(2, -1));
    // getX(2) lists column 2 over the rows in use, so rows 0 and 1 give null and "b". getY(0)
    // lists all eight columns of row 0, and row 2, never set, gives null rather than a list.
    assertEquals(Arrays.asList(null, "b"), grid.getX(2));
    assertEquals(Arrays.asList("a", null, null, null, null, null, null, null), grid.getY(0));
    assertNull(grid.getY(2));
    assertEquals(8, grid.size().x);
    assertEquals(2, grid.size().y);
  }

  @Test
  public void gridsWithTheSameCellsAreEqual() {
    EightListGrid one = new EightListGrid();
    EightListGrid two = new EightListGrid();
    one.set(3, 1, "x");
    two.set(3, 1, "x");
    two.set(0, 1, null);  // an explicit null equals an unset cell
    assertEquals(one, two);
    // A cell set in only one of the grids makes them differ.
    two.set(7, 0, "y");
    assertNotEquals(one, two);
    one.set(7, 0, "y");
    one.set(0, 2, "z");   // one row more
    assertNotEquals(one, two);
  }
}
