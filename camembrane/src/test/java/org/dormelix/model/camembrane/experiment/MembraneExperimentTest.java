/*
 * Runs a BaseExperiment over the membrane model with in-memory storage, converts the stored data
 * to a semicolon CSV and checks its shape. It expects a header, one row per run and step, three
 * distinct run ids, a protein total held at numRecep, and raft counts within range. The processor
 * factory, the instrumenter factory and the model URI tie in MembraneBasicProcessorFactory,
 * MembraneRunInstrFactory and MembraneTestModel. The fixed parameter map mirrors the blocks
 * MembraneTestModel reads.
 */
package org.dormelix.model.camembrane.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datastorage.memory.simple.MemoryDataStorageFactory;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dormelix.core.data.runtime.ConvertDataStorage;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.taskrunner.parallel.ParallelComputationTaskRunnerFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.simulator.camembrane.MembraneBasicProcessorFactory;
import org.dormelix.simulator.camembrane.instrumenter.MembraneRunInstrFactory;
import org.junit.jupiter.api.Test;

/**
 * The batch job as MembraneExperiment joins it, on a 30 x 20 grid: 3 runs of 20 steps.
 */
class MembraneExperimentTest {

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Test
  void writesARowPerRunAndStepWithAllProteinsKept() throws Exception {
    BaseExperiment exp = new BaseExperiment();
    exp.setProcessorFactoryParameters(
        new ParameterBlock(MembraneBasicProcessorFactory.class.getName()));
    exp.setTaskRunnerFactory(new ParameterizedFactory(new ParallelComputationTaskRunnerFactory(),
        new ParameterBlock(Integer.valueOf(-1), "Number of used cores")));
    exp.setDataStorageFactory(new ParameterizedFactory<>(new MemoryDataStorageFactory()));
    exp.setDefaultSimStopTime(20.0);
    exp.setRepeatRuns(3);
    exp.setComputationInstrumenterFactory(new ParameterizedFactory(new MembraneRunInstrFactory()));
    exp.setModelLocation(new URI("java://model.camembrane.MembraneTestModel"));

    ParameterBlock grid = new ParameterBlock();
    grid.addSubBlock("gridSize", new Integer[] { 30, 20 });
    grid.addSubBlock("associationRate", 0.0);
    grid.addSubBlock("dissociationRate", 1.0);
    grid.addSubBlock("bindingProb", 1.0);
    grid.addSubBlock("collisionReflection", true);
    ParameterBlock receptor = new ParameterBlock();
    receptor.addSubBlock("freeDiffusion", 1.0);
    receptor.addSubBlock("raftDiffusion", 0.01);
    // 40 receptors on the 30 x 20 grid of 600 cells.
    receptor.addSubBlock("numRecep", 40);
    ParameterBlock raft = new ParameterBlock();
    raft.addSubBlock("diameter", 5);
    raft.addSubBlock("mobile", false);
    raft.addSubBlock("concRaft", 0.25);
    raft.addSubBlock("raftInit", true);
    ParameterBlock modelParams = new ParameterBlock();
    modelParams.addSubBlock("grid", grid);
    modelParams.addSubBlock("receptor", receptor);
    modelParams.addSubBlock("raft", raft);
    HashMap<String, Object> fixed = new HashMap<>();
    fixed.put("modelParams", modelParams);
    exp.setFixedModelParameters(fixed);

    exp.execute();
    Path file = Files.createTempDirectory("cadata").resolve("Results.csv");
    // The conversion writes every run held in the experiment's storage into one file.
    new ConvertDataStorage().execute(exp.getDataStorageFactory(), file.toString());

    List<String> lines = Files.readAllLines(file);
    assertEquals("run;time;numProtInRaft;numProt", lines.get(0));
    // One header plus 3 runs of 20 steps gives 61 lines, so the storage holds one row per step and
    // none for time 0.
    assertEquals(1 + 3 * 20, lines.size());
    Set<String> runs = new HashSet<>();
    int someInRafts = 0;
    for (int i = 1; i < lines.size(); i++) {
      String[] row = lines.get(i).split(";");
      runs.add(row[0]);
      // Rows come grouped by run and ordered by time: row 1 has time 1, row 20 has time 20, and
      // row 21 starts again at 1.
      assertEquals((i - 1) % 20 + 1, Double.parseDouble(row[1]));
      // Column 3 is numProt, which must stay at numRecep in every row.
      assertEquals("40", row[3]);
      int inRafts = Integer.parseInt(row[2]);
      assertTrue(inRafts >= 0 && inRafts <= 40, lines.get(i));
      // rafts cover a quarter of the grid, so some but not all proteins stand in them
      someInRafts += inRafts > 0 && inRafts < 40 ? 1 : 0;
    }
    // Three distinct run ids show that the run number keeps the repeated runs apart.
    assertEquals(3, runs.size());
    assertTrue(someInRafts > 0);
  }
}
