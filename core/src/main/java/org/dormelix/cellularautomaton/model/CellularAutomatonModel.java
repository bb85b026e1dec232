package org.dormelix.cellularautomaton.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A cellular automaton: its initial grid is the parameter {@code INITIAL_GRID}, its rule
 * {@link #getNextState}.
 */
public abstract class CellularAutomatonModel<C extends ICell> implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String INITIAL_GRID = "INITIAL_GRID";

  private final IReadOnlyGrid<C> initialGrid;

  @SuppressWarnings("unchecked")
  public CellularAutomatonModel(Map<String, Object> parameters) {
    initialGrid = (IReadOnlyGrid<C>) parameters.get(INITIAL_GRID);
  }

  public IReadOnlyGrid<C> getInitialGrid() {
    return initialGrid;
  }

  /**
   * @return the next state of the cell with the given index of the current grid
   */
  public abstract C getNextState(C current, IReadOnlyGrid<C> readOnlyGrid, int index,
      double time);

  public abstract int getDimensions();

  public abstract boolean isSpontaneous(C current);
}
