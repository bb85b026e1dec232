package org.dormelix.cellularautomaton.model;

/**
 * The same grid as {@link ReadOnlySquareNDGrid} under a second name.
 */
public class SquareNDGrid<C extends ICell> extends ReadOnlySquareNDGrid<C> {

  private static final long serialVersionUID = 1L;

  public SquareNDGrid(int... dims) {
    super(dims);
  }
}
