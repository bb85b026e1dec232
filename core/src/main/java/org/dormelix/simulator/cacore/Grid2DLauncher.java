package org.dormelix.simulator.cacore;

import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.simulationrun.SimulationRun;
import org.dormelix.core.simulationrun.stoppolicy.SimTimeStopFactory;
import org.dormelix.core.simulationrun.stoppolicy.WallClockTimeStopFactory;
import org.dormelix.model.ca.CellGrid;

/**
 * Base of programs that run a two-dimensional cell grid to a stop time, one grid step per time
 * unit.
 */
public class Grid2DLauncher {

  private int width = 125;

  private int height = 175;

  private double stopTime = Double.POSITIVE_INFINITY;

  private SimulationRun computationTask;

  /**
   * Reads {@code -width N} and {@code -height N}; the defaults are 125 and 175.
   */
  public void stdParseArgs(String[] args) {
    for (int i = 0; i + 1 < args.length; i++) {
      if ("-width".equals(args[i])) {
        width = Integer.parseInt(args[++i]);
      } else if ("-height".equals(args[i])) {
        height = Integer.parseInt(args[++i]);
      }
    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setStopTime(double stopTime) {
    this.stopTime = stopTime;
  }

  public void createSimulation(CellGrid<?, ?> grid) {
    SimulationRun run = new SimulationRun(grid, new CellGridProcessor(grid));
    run.setStopPolicy(new SimTimeStopFactory()
        .create(new ParameterBlock(stopTime, WallClockTimeStopFactory.SIMEND), run));
    computationTask = run;
  }

  public SimulationRun getComputationTask() {
    return computationTask;
  }

  public void executeModel() {
    computationTask.start();
  }
}
