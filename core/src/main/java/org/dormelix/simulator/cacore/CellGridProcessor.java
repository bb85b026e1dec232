package org.dormelix.simulator.cacore;

import org.dormelix.core.processor.Processor;
import org.dormelix.model.ca.CellGrid;

/**
 * Steps a cell grid once per time unit. The time is advanced before the step, so the grid's
 * observers see the time that the step reaches.
 */
public class CellGridProcessor extends Processor {

  private final CellGrid<?, ?> grid;

  private double time;

  public CellGridProcessor(CellGrid<?, ?> grid) {
    this.grid = grid;
  }

  @Override
  public void nextStep() {
    time++;
    grid.step();
  }

  @Override
  public double getTime() {
    return time;
  }
}
