package org.dormelix.model.cacore;

/**
 * The current values around a cell.
 */
public interface INeighborStates<V> {

  /**
   * @return the current value at the cell's coordinates plus offset, any distance away ({0, 0} is
   *         the cell itself); wraps at the edges when the cell is a torus, else null outside
   */
  V getState(int[] offset);
}
