/*
 * Stores the grid of the processor that last updated it, then calls every listener. The field is
 * set first, so a listener that reads getGrid inside updateOccurred already sees the new grid.
 */
package org.dormelix.cellularautomaton.observation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.simulator.CellularAutomatonProcessor;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.listener.IObserverListener;

/**
 * Observes a cellular automaton processor: keeps its grid after each step and tells its
 * listeners.
 */
public class CellularAutomatonGridObserver
    implements INotifyingObserver<CellularAutomatonProcessor<?>>, IGridObserver {

  /**
   * Copy-on-write, so listeners can be added while an update is iterating.
   */
  private final List<IObserverListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Volatile so a reader on another thread sees the latest grid. The processor builds a new grid
   * each step, so later steps do not change a stored grid.
   */
  private volatile IReadOnlyGrid<?> grid;

  @Override
  public void update(CellularAutomatonProcessor<?> processor) {
    grid = processor.getGrid();
    for (IObserverListener listener : listeners) {
      listener.updateOccurred(this);
    }
  }

  @Override
  public IReadOnlyGrid<?> getGrid() {
    return grid;
  }

  @Override
  public void addListener(IObserverListener listener) {
    listeners.add(listener);
  }
}
