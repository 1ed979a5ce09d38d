package solsario.adm.dimensions.util;

import java.util.List;

/**
 * A two-dimensional table of values, addressed by x (column) and y (row).
 */
public interface Grid {
  /**
   * @return the value at (x, y), or null for an empty cell
   */
  Object get(int x, int y);

  /**
   * @return the column x
   */
  List getX(int x);

  void set(int x, int y, Object element);

  /**
   * @return the number of columns (x) and rows (y)
   */
  GridPoint size();
}
