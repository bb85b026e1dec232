package org.dormelix.cellularautomaton.observation;

import org.dormelix.cellularautomaton.model.IReadOnlyGrid;

/**
 * An observer that holds the grid it last saw.
 */
public interface IGridObserver {

  IReadOnlyGrid<?> getGrid();
}
