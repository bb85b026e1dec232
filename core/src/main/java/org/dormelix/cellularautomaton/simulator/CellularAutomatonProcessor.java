package org.dormelix.cellularautomaton.simulator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.dormelix.cellularautomaton.model.CellularAutomatonModel;
import org.dormelix.cellularautomaton.model.ICell;
import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.model.ReadOnlySquareNDGrid;
import org.dormelix.core.processor.Processor;

/**
 * Steps a cellular automaton: each step computes every cell's next state from the current grid,
 * split over the given number of threads, then swaps the grids, adds 1 to the time and notifies
 * the observers.
 */
public class CellularAutomatonProcessor<C extends ICell> extends Processor {

  private final CellularAutomatonModel<C> model;

  private final int cores;

  private final int[] dims;

  private final State<C> state = new State<>();

  private ThreadPoolExecutor pool;

  public CellularAutomatonProcessor(CellularAutomatonModel<C> model, int cores) {
    this.model = model;
    this.cores = cores;
    IReadOnlyGrid<C> initial = model.getInitialGrid();
    dims = new int[initial.getDimensions()];
    for (int d = 0; d < dims.length; d++) {
      dims[d] = initial.getDimension(d);
    }
    // the run works on copies, so the initial grid stays as it was given
    ReadOnlySquareNDGrid<C> grid = new ReadOnlySquareNDGrid<>(dims);
    for (int i = 0; i < grid.getCellCount(); i++) {
      C cell = initial.getCell(i, 0, 0);
      grid.setReadOnlyCell(i, cell == null ? null : cell.copy());
    }
    state.grid = grid;
  }

  @Override
  public void nextStep() {
    ReadOnlySquareNDGrid<C> current = state.grid;
    ReadOnlySquareNDGrid<C> next = new ReadOnlySquareNDGrid<>(dims);
    int count = current.getCellCount();
    int parts = Math.min(cores, Math.max(1, count));
    if (parts == 1) {
      computeCells(current, next, 0, count);
    } else {
      List<Callable<Object>> tasks = new ArrayList<>();
      for (int p = 0; p < parts; p++) {
        int from = (int) ((long) count * p / parts);
        int to = (int) ((long) count * (p + 1) / parts);
        tasks.add(() -> computeCells(current, next, from, to));
      }
      try {
        for (Future<Object> done : getPool().invokeAll(tasks)) {
          done.get();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      } catch (ExecutionException e) {
        throw new IllegalStateException(e.getCause());
      }
    }
    state.grid = next;
    state.time++;
    changed();
  }

  private Object computeCells(ReadOnlySquareNDGrid<C> current, ReadOnlySquareNDGrid<C> next,
      int from, int to) {
    for (int i = from; i < to; i++) {
      next.setReadOnlyCell(i,
          model.getNextState(current.getCell(i, 0, 0), current, i, state.time));
    }
    return null;
  }

  private synchronized ThreadPoolExecutor getPool() {
    if (pool == null) {
      // daemon threads that end when idle, so a finished run leaves none behind
      pool = new ThreadPoolExecutor(cores, cores, 1, TimeUnit.SECONDS,
          new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "ca-step");
            t.setDaemon(true);
            return t;
          });
      pool.allowCoreThreadTimeOut(true);
    }
    return pool;
  }

  public IReadOnlyGrid<C> getGrid() {
    return state.grid;
  }

  public State<C> getInternalState() {
    return state;
  }

  @Override
  public double getTime() {
    return state.time;
  }

  /**
   * The processor's state: the current grid and the time, the number of steps done.
   */
  public static class State<C extends ICell> {

    private volatile ReadOnlySquareNDGrid<C> grid;

    private volatile double time;

    public Double getTime() {
      return time;
    }
  }
}
