/*
 * Supplies an instrumenter that, applied to a run, attaches one observer to the state of the
 * MembraneTestModel's grid and also adds it to the task's observer list. On each notification the
 * observer counts proteins and stores both counts under a run id built from the experiment id and
 * the run number.
 */
package org.dormelix.simulator.camembrane.instrumenter;

import model.camembrane.MembraneTestModel;

import org.dormelix.core.data.storage.IDataStorage;
import org.dormelix.core.experiments.instrumentation.ComputationInstrumenterFactory;
import org.dormelix.core.experiments.instrumentation.IComputationInstrumenter;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.simulationrun.SimulationRun;
import org.dormelix.model.camembrane.MembraneGrid;

/**
 * Observes the grid of a membrane run and writes {@code numProtInRaft} and {@code numProt} at
 * every step into the experiment's data storage.
 */
public class MembraneRunInstrFactory extends ComputationInstrumenterFactory {

  private static final long serialVersionUID = 1L;

  @Override
  public IComputationInstrumenter create(ParameterBlock params) {
    return crti -> {
      SimulationRun run = crti.getComputationTask();
      MembraneGrid grid = ((MembraneTestModel) run.getModel()).getGrid();
      IDataStorage storage = crti.getDataStorage();
      // Experiment id and run number are joined by a dash, so each repeated run of one experiment
      // gets its own id and its own rows.
      String runID = crti.getComputationTaskConfiguration().getExperimentID() + "-"
          + crti.getComputationTaskConfiguration().getRunNumber();
      IObserver<IObservable> observer = observable -> {
        // Index 0 holds proteins in cells that have a raft, index 1 holds all proteins.
        int[] counts = grid.countProteins();
        // Both keys take run.getTime() at the moment of notification, so one notification yields
        // one value per key for that time.
        storage.writeData(runID, run.getTime(), "numProtInRaft", counts[0]);
        storage.writeData(runID, run.getTime(), "numProt", counts[1]);
      };
      grid.getState().registerObserver(observer);
      crti.getComputationTaskObservers().add(observer);
    };
  }

  @Override
  public int supportsParameters(ParameterBlock params) {
    return params.getSubBlockValue("model") instanceof MembraneTestModel ? 1 : 0;
  }
}
