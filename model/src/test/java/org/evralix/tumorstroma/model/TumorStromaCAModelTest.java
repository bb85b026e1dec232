/*
 * Checks single diffusion steps of the tumour-stroma model against hand-worked numbers. It then
 * runs five processor steps on a 4 x 4 grid with two Pcc cells, checking that the total
 * concentration stays at 40, that the time counts the steps, and that the initial grid is left
 * untouched.
 */
package org.evralix.tumorstroma.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.model.ReadOnlySquareNDGrid;
import org.dormelix.cellularautomaton.simulator.CellularAutomatonProcessor;
import org.junit.jupiter.api.Test;

class TumorStromaCAModelTest {

  /**
   * Fills the grid row by row, width cells wide. A negative value becomes a Pcc cell, and any
   * other value becomes an Ecm cell of that concentration.
   */
  private static ReadOnlySquareNDGrid<ITumorStromaCell> grid(int width, double... values) {
    ReadOnlySquareNDGrid<ITumorStromaCell> grid =
        new ReadOnlySquareNDGrid<>(width, values.length / width);
    for (int i = 0; i < values.length; i++) {
      grid.setReadOnlyCell(i, values[i] < 0 ? Pcc.getPcc(0) : Ecm.getEcm(values[i]));
    }
    return grid;
  }

  private static double concentration(ITumorStromaCell cell) {
    return ((Ecm) cell).getConcentration();
  }

  @Test
  void oneDiffusionStepFollowsTheWorkedExample() {
    TumorStromaCAModel model = new TumorStromaCAModel(Map.of());
    // own 8 with neighbours 0, 0, 0, 4 gives 8 + 0.125 * (4 - 4 * 8) = 4.5
    ReadOnlySquareNDGrid<ITumorStromaCell> g = grid(3, 0, 0, 0, 0, 8, 4, 0, 0, 0);
    assertEquals(4.5, concentration(model.getNextState(g.getCell(4, 0, 0), g, 4, 0)), 1e-12);

    // in the corner, the edge and the Pcc neighbour (-1) are left out: 8 + 0.125 * (0 - 8) = 7
    g = grid(3, 8, -1, 0, 0, 0, 0, 0, 0, 0);
    assertEquals(7, concentration(model.getNextState(g.getCell(0, 0, 0), g, 0, 0)), 1e-12);
    // A Pcc cell comes back as the very same instance, so it is unchanged by the step.
    assertSame(g.getCell(1, 0, 0), model.getNextState(g.getCell(1, 0, 0), g, 1, 0));
  }

  @Test
  void theSumOverTheGridStaysTheSameFromStepToStep() {
    ReadOnlySquareNDGrid<ITumorStromaCell> g = grid(4, 0, 0, 0, 0, 0, -1, 40, 0, 0, -1, 0, 0, 0, 0, 0, 0);
    CellularAutomatonProcessor<ITumorStromaCell> processor =
        new CellularAutomatonProcessor<>(new TumorStromaCAModel(Map.of("INITIAL_GRID", g)), 2);
    for (int step = 1; step <= 5; step++) {
      processor.nextStep();
      IReadOnlyGrid<ITumorStromaCell> now = processor.getGrid();
      double sum = 0;
      for (int i = 0; i < now.getCellCount(); i++) {
        // Only Ecm cells carry a concentration, so Pcc cells are skipped in the sum.
        if (now.getCell(i, 0, 0) instanceof Ecm) {
          sum += concentration(now.getCell(i, 0, 0));
        }
      }
      assertEquals(40, sum, 1e-9);
      // Each nextStep advances the processor's time by one, so after step n the time reads n.
      assertEquals(step, processor.getInternalState().getTime());
    }
    // the initial grid is left as it was given
    assertEquals(40, concentration(g.getCell(6, 0, 0)));
  }
}
