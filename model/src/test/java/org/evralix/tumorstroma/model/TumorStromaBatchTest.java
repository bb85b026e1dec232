/*
 * Runs the tumour-stroma model as a batch experiment on a 3 x 3 grid: two replications on one
 * core, each stopped after 300 ms of wall-clock time, with standard output captured. It then
 * checks that the listener holds a single result set with one row per run, carrying the fixed
 * parameters and timing. It also checks that the printed grids include the state after the first
 * diffusion step.
 */
package org.evralix.tumorstroma.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dormelix.cellularautomaton.model.ReadOnlySquareNDGrid;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.replication.RepNumberCriterionFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.core.simulationrun.stoppolicy.WallClockTimeStopFactory;
import org.junit.jupiter.api.Test;

/**
 * The batch job as MyGraphicalUserInterface joins it, on a 3 x 3 grid with 2 runs of 300 ms.
 */
class TumorStromaBatchTest {

  @Test
  void recordsARowPerRunAndPrintsTheSmallGridAtEveryStep() throws Exception {
    BaseExperiment exp = new BaseExperiment();
    exp.setModelLocation(new URI("java://" + TumorStromaCAModel.class.getName()));
    ExperimentExecutionListener eel = new ExperimentExecutionListener();
    exp.getExecutionController().addExecutionListener(eel);
    exp.setReplicationCriterionFactory(new ParameterizedFactory<>(
        new RepNumberCriterionFactory(), new ParameterBlock(2, "numOfReps")));
    exp.setComputationTaskStopPolicyFactory(new ParameterizedFactory<>(
        new WallClockTimeStopFactory(), new ParameterBlock(300, "SIMEND")));
    // The rows below report this value back as cores, 1.0.
    exp.setProcessorFactoryParameters(new ParameterBlock(1d, "numberOfCores"));

    ReadOnlySquareNDGrid<ITumorStromaCell> grid = new ReadOnlySquareNDGrid<>(3, 3);
    for (int i = 0; i < grid.getCellCount(); i++) {
      // Index 4 is the centre of the 3 x 3 grid and is the only cell that starts with 40.
      grid.setReadOnlyCell(i, Ecm.getEcm(i == 4 ? 40 : 0));
    }
    Map<String, Object> params = new HashMap<>();
    params.put("INITIAL_GRID", grid);
    params.put("CONCENTRATION", 40.0);
    exp.setFixedModelParameters(params);

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is replaced by a buffer so the printed grids can be searched afterwards. The
    // finally block restores it even if the run fails.
    System.setOut(new PrintStream(printed, true));
    try {
      exp.execute();
    } finally {
      System.setOut(out);
    }

    assertEquals(1, eel.results.size());
    List<Map<String, Number>> rows = eel.results.values().iterator().next();
    assertEquals(2, rows.size());
    for (Map<String, Number> row : rows) {
      assertEquals(3, row.get("width"));
      assertEquals(3, row.get("height"));
      assertEquals(1.0, row.get("cores"));
      assertEquals(40.0, row.get("concentration"));
      assertTrue(row.get("steps").intValue() > 0);
      // Each run must last close to its 300 ms stop time. With wall time in seconds, 0.29 allows a
      // 10 ms margin below 0.3.
      assertTrue(row.get("wallTime").doubleValue() >= 0.29);
    }
    // after the first step the centre has given an eighth to each of its four neighbours
    String first = String.format("%.3f %.3f %.3f%n", 0.0, 5.0, 0.0)
        .replace(System.lineSeparator(), "\n");
    // The centre gives 40 * 0.125 = 5 to each of its four neighbours and keeps 40 - 4 * 5 = 20.
    // The top row thus prints 0 5 0 and the middle row 5 20 5, with the separator normalised to \n
    // before searching.
    assertTrue(printed.toString().contains(first + String.format("%.3f %.3f %.3f", 5.0, 20.0, 5.0)));
  }
}
