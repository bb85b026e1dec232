/*
 * Checks that SysOutPlotter prints a grid only when both of its sides are under 100 cells. It
 * feeds the plotter an observer over an all-zero Ecm grid and counts the lines written to standard
 * output.
 */
package org.evralix.tumorstroma.model.observation.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.model.ReadOnlySquareNDGrid;
import org.dormelix.cellularautomaton.observation.IGridObserver;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.listener.IObserverListener;
import org.evralix.tumorstroma.model.Ecm;
import org.evralix.tumorstroma.model.ITumorStromaCell;
import org.junit.jupiter.api.Test;

class SysOutPlotterTest {

  /**
   * A bare observer whose only working part is its grid. Its update and addListener methods do
   * nothing, because the test calls the plotter directly.
   */
  private static final class GridObserver implements INotifyingObserver<IObservable>, IGridObserver {
    private final IReadOnlyGrid<?> grid;

    GridObserver(int width, int height) {
      ReadOnlySquareNDGrid<ITumorStromaCell> g = new ReadOnlySquareNDGrid<>(width, height);
      for (int i = 0; i < g.getCellCount(); i++) {
        g.setReadOnlyCell(i, Ecm.getEcm(0));
      }
      grid = g;
    }

    @Override
    public IReadOnlyGrid<?> getGrid() {
      return grid;
    }

    @Override
    public void update(IObservable observable) {
    }

    @Override
    public void addListener(IObserverListener listener) {
    }
  }

  private static int printedLines(int width, int height) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      new SysOutPlotter().updateOccurred(new GridObserver(width, height));
    } finally {
      System.setOut(out);
    }
    // An empty capture must count as 0 lines, because splitting an empty string would still give
    // one element.
    return printed.toString().isEmpty() ? 0 : printed.toString().split("\n").length;
  }

  @Test
  void printsOnlyGridsUnder100CellsEachWay() {
    // A 99 x 99 grid prints 99 lines, while 100 cells on either side prints nothing at all.
    assertEquals(99, printedLines(99, 99));
    assertEquals(0, printedLines(100, 10));
    assertEquals(0, printedLines(10, 100));
  }
}
