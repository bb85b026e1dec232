/*
 * Holds cells in a flat array in row-major order and answers reads by index or by two coordinates.
 * Only the first dimension is used as the row width, and every further dimension folds into the
 * number of rows, so dims {4, 3, 2} read as 4 wide and 6 high.
 */
package org.dormelix.cellularautomaton.model;

import java.io.Serializable;

/**
 * A grid of cells stored by index, x + y * width.
 */
public class ReadOnlySquareNDGrid<C extends ICell> implements IReadOnlyGrid<C>, Serializable {

  private static final long serialVersionUID = 1L;

  private final int[] dims;

  private final Object[] cells;

  public ReadOnlySquareNDGrid(int... dims) {
    // Cloned so that changing the caller's array later does not change the grid's shape.
    this.dims = dims.clone();
    int count = 1;
    for (int dim : dims) {
      count *= dim;
    }
    cells = new Object[count];
  }

  public void setReadOnlyCell(int index, ICell cell) {
    cells[index] = cell;
  }

  /**
   * @return the index of the coordinates: x + y * width (and so on for further dimensions)
   */
  public static int convertNDimIndexTo1DimIndex(int[] dims, int[] coords) {
    int index = 0;
    // Walks from the last dimension down: dims {4, 3} and coords {1, 2} give 0*3+2 = 2, then 2*4+1
    // = 9.
    for (int d = dims.length - 1; d >= 0; d--) {
      index = index * dims[d] + coords[d];
    }
    return index;
  }

  @Override
  public int getDimensions() {
    return dims.length;
  }

  @Override
  public int getDimension(int d) {
    return dims[d];
  }

  @Override
  public int getCellCount() {
    return cells.length;
  }

  @Override
  public C getCell(int index, int dx, int dy) {
    // Splits the index into x and y by the width: with width 4, index 9 is (1, 2), and dx -1 reads
    // (0, 2).
    return getCellForCoords(index % dims[0] + dx, index / dims[0] + dy);
  }

  @SuppressWarnings("unchecked")
  @Override
  public C getCellForCoords(int x, int y) {
    int height = cells.length / dims[0];
    // Height is the cell count over the width, so a 4 by 3 grid accepts y from 0 to 2; anything
    // outside gives null instead of wrapping.
    if (x < 0 || y < 0 || x >= dims[0] || y >= height) {
      return null;
    }
    return (C) cells[x + y * dims[0]];
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (int y = 0; y < cells.length / dims[0]; y++) {
      for (int x = 0; x < dims[0]; x++) {
        // Cells that were never set print as null.
        text.append(x == 0 ? "" : " ").append(getCellForCoords(x, y));
      }
      text.append('\n');
    }
    return text.toString();
  }
}
