/*
 * Runs a benchmark sweep of the tumor stroma model and writes the timings to a tab-separated file.
 * It loops over 5 concentrations, 7 grid sizes and 5 core settings, which makes 175 executions.
 * Each uses an all-Ecm grid where one random cell holds the concentration, with 20 replications
 * under a wall-clock stop policy. The listener registered before the loops collects one row per
 * run. Its rows are then written to result.csv.
 */
package org.evralix.tumorstroma.model;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dormelix.cellularautomaton.model.ReadOnlySquareNDGrid;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.replication.RepNumberCriterionFactory;
import org.dormelix.core.math.random.generators.mersennetwister.MersenneTwister;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.core.simulationrun.stoppolicy.WallClockTimeStopFactory;

/**
 * Example class for a graphical user interface. It can be run after the model
 * has been start configured. <br>
 *
 *
 */
public class MyGraphicalUserInterface {

  /**
   * Main method.
   *
   * @param args
   *          the arguments. No command line arguments are used here.
   * @throws Exception
   *           in case of exceptions
   */
  public static void main(String[] args) throws Exception {
    BaseExperiment exp = new BaseExperiment();

    exp.setModelLocation(new URI("java://"
        + TumorStromaCAModel.class.getName()));

    new MersenneTwister(124829482094l);

    ExperimentExecutionListener eel;
    exp.getExecutionController().addExecutionListener(
        eel = new ExperimentExecutionListener());
    // Each execute call runs 20 replications, and each replication adds one row to the listener.
    ParameterBlock repParams = new ParameterBlock(20, "numOfReps");
    exp.setReplicationCriterionFactory(new ParameterizedFactory<>(
        new RepNumberCriterionFactory(), repParams));
    ParameterBlock simStopParams = new ParameterBlock(20000, "SIMEND");
    exp.setComputationTaskStopPolicyFactory(new ParameterizedFactory<>(
        new WallClockTimeStopFactory(), simStopParams));

    // The listener converts these core values with convertCores before recording them.
    List<Double> cores =
        Arrays.asList(new Double[] { -1.0d, .75d, .5d, .25d, 1d });

    // k chooses the concentration 20·2^k, so k = 0..4 gives 20, 40, 80, 160, 320.
    for (int k = 0; k < 5; k++) {
      // j counts down, so the square grid sides run from 20·2^6 = 1280 down to 20 and the largest
      // grids go first.
      for (int j = 6; j >= 0; j--) {
        for (double numCores : cores) {
          exp.setProcessorFactoryParameters(new ParameterBlock(numCores,
              "numberOfCores"));
          ReadOnlySquareNDGrid<ITumorStromaCell> grid =
              new ReadOnlySquareNDGrid<>(
                  (int) (20 * Math.pow(2, j)), (int) (20 * Math.pow(2, j)));
          // Math.random() is below 1, so the index always lies in [0, cellCount).
          int index = (int) (Math.random() * grid.getCellCount());
          // fill with correct cell type
          for (int i = 0; i < grid.getCellCount(); i++) {
            if (i == index)
              grid.setReadOnlyCell(i, Ecm.getEcm(20 * Math.pow(2, k)));
            else
              grid.setReadOnlyCell(i, Ecm.getEcm(0));
          }

          Map<String, Object> params = new HashMap<>();
          params.put("INITIAL_GRID", grid);
          // The concentration is also passed as a parameter so the listener can record it without
          // scanning the grid.
          params.put("CONCENTRATION", 20 * Math.pow(2, k));
          exp.setFixedModelParameters(params);
          exp.execute();
        }
      }
    }    

    try (BufferedWriter bw =
        new BufferedWriter(new FileWriter(new File("./result.csv")))) {
      bw.append("width\theight\tcores\ttime (s)\tstepsPerSecond\ttimePerCell (s)\tconcentration\n");
      
      double time = 0;
      long steps = 0;
      int width = -1, height = -1, c = -1;
      double con;

      // HashMap values come in no defined order, so rows are not written in sweep order.
      for (List<Map<String, Number>> list : eel.results.values()) {
        con = 0;
        for (Map<String, Number> map : list) {
          time = map.get("wallTime").doubleValue();
          steps = map.get("steps").intValue();
          width = map.get("width").intValue();
          height = map.get("height").intValue();
          // intValue truncates the recorded core value for output.
          c = map.get("cores").intValue();
          con = map.get("concentration").doubleValue();
          
          // Example: time 10 and 100 steps give 10 steps per second; on a 20×20 grid timePerCell =
          // 10/100/400 = 0.00025. Zero steps yields Infinity for timePerCell.
          double stepsPerSecond = steps/time;
          double timePerCell = time/steps/(width*height);

          // Locale.US makes the decimals use a dot, so the tab-separated columns parse the same
          // everywhere.
          bw.append(String.format(Locale.US, "%d\t%d\t%d\t%f\t%f\t%f\t%f\n",
              width, height, c, time, stepsPerSecond, timePerCell, con));
        }
      }
    }
    System.out.println("DONE!");
  }
}
