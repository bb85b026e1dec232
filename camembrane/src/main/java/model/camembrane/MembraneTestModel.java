/*
 * Builds a MembraneGrid from the ParameterBlock under "modelParams" and fills every coordinate
 * with a cell. It then lays rafts when raftInit is set, scatters the receptor proteins and sets
 * collision reflection, all through MembraneLauncher's static helpers. One generator drawn from
 * SimSystem serves both raft and protein placement. The processor and instrumenter factories reach
 * the built grid through getGrid.
 */
package model.camembrane;

import java.util.Map;

import org.dormelix.SimSystem;
import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.model.camembrane.MembraneGrid;
import org.dormelix.model.camembrane.experiment.MembraneLauncher;

/**
 * The membrane model of the batch experiment: a {@link MembraneGrid} built from the parameter
 * {@code modelParams} and its sub-blocks {@code grid}, {@code receptor} and {@code raft}.
 */
public class MembraneTestModel {

  private final MembraneGrid grid;

  /**
   * The casts below assume each value has the type shown; a value of another type fails with a
   * ClassCastException here, at construction.
   */
  public MembraneTestModel(Map<String, Object> parameters) {
    ParameterBlock modelParams = (ParameterBlock) parameters.get("modelParams");
    ParameterBlock gridParams = modelParams.getSubBlock("grid");
    ParameterBlock receptor = modelParams.getSubBlock("receptor");
    ParameterBlock raft = modelParams.getSubBlock("raft");

    // gridSize is an Integer array of width then height, so {30, 20} gives a grid 30 cells wide
    // and 20 high.
    Integer[] size = (Integer[]) gridParams.getSubBlockValue("gridSize");
    grid = new MembraneGrid("membraneGrid", size[0], size[1],
        (Double) gridParams.getSubBlockValue("associationRate"),
        (Double) gridParams.getSubBlockValue("dissociationRate"),
        (Double) gridParams.getSubBlockValue("bindingProb"));
    // init puts a MembraneCell on every coordinate, so it runs before rafts and proteins are
    // placed into cells.
    grid.init();

    // Rafts and proteins draw from this one generator, so the raft layout changes which draws the
    // protein placement gets.
    IRandom rand = SimSystem.getRNGGenerator().getNextRNG();
    if ((Boolean) raft.getSubBlockValue("raftInit")) {
      // the entry "mobile" carries the immobile flag
      MembraneLauncher.initRaftMembrane(grid, (Integer) raft.getSubBlockValue("diameter"),
          (Double) raft.getSubBlockValue("concRaft"), (Boolean) raft.getSubBlockValue("mobile"),
          rand);
    }
    // Runs whether or not rafts were laid; the batch test expects numProt to equal numRecep (40)
    // at every step.
    MembraneLauncher.initProteinMembrane(grid, (Integer) receptor.getSubBlockValue("numRecep"),
        (Double) receptor.getSubBlockValue("freeDiffusion"),
        (Double) receptor.getSubBlockValue("raftDiffusion"), rand);
    MembraneLauncher.setCollisionReflection(grid,
        (Boolean) gridParams.getSubBlockValue("collisionReflection"));
  }

  public MembraneGrid getGrid() {
    return grid;
  }
}
