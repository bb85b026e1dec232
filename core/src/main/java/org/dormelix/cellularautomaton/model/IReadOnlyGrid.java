package org.dormelix.cellularautomaton.model;

/**
 * A grid of cells that can only be read. Its {@code toString()} prints a two-dimensional grid row
 * by row with the cells' own text.
 */
public interface IReadOnlyGrid<C extends ICell> {

  /**
   * @return the number of dimensions
   */
  int getDimensions();

  /**
   * @return the extent of dimension d
   */
  int getDimension(int d);

  int getCellCount();

  /**
   * @return the cell at (dx, dy) from the cell with the given index, or null outside the grid (no
   *         wrapping)
   */
  C getCell(int index, int dx, int dy);

  C getCellForCoords(int x, int y);
}
