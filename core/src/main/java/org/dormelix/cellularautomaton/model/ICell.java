package org.dormelix.cellularautomaton.model;

/**
 * A cell of a cellular automaton grid.
 */
public interface ICell {

  /**
   * @return a new cell in the same state
   */
  ICell copy();
}
