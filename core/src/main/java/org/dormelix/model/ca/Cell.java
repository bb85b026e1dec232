package org.dormelix.model.ca;

import java.io.Serializable;

import org.dormelix.model.cacore.CAState;
import org.dormelix.model.cacore.INeighborStates;

/**
 * A cell of a {@link CellGrid}: its state holds its current value, and its rule computes the
 * next one.
 */
public abstract class Cell<S extends CAState<V>, V> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final S state = createState();

  private CellGrid<S, V> grid;

  private int[] coordinates;

  protected abstract S createState();

  /**
   * @return whether the neighbourhood wraps at the grid's edges
   */
  public boolean isTorus() {
    return false;
  }

  public abstract V getNextState(V cellState, INeighborStates<V> neighborStates);

  public V getState() {
    return state.getValue();
  }

  void setState(V value) {
    state.setValue(value);
  }

  void place(CellGrid<S, V> grid, int[] coordinates) {
    this.grid = grid;
    this.coordinates = coordinates.clone();
  }

  public CellGrid<S, V> getGrid() {
    return grid;
  }

  public int[] getCoordinates() {
    return coordinates.clone();
  }
}
