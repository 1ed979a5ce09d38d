package solsario.adm.dimensions.util;

/**
 * A point, or a size, of a Grid.
 */
public class GridPoint {
  public int x;
  public int y;

  public GridPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
