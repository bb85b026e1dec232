/*
 * Supplies an instrumenter for cellular automaton models only. For each run it makes one grid
 * observer, hooks it to the run's local processor and adds it to the run's observer list, where
 * execution listeners can find it.
 */
package org.dormelix.cellularautomaton.observation;

import org.dormelix.cellularautomaton.model.CellularAutomatonModel;
import org.dormelix.core.experiments.instrumentation.ComputationInstrumenterFactory;
import org.dormelix.core.experiments.instrumentation.IComputationInstrumenter;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Attaches a {@link CellularAutomatonGridObserver} to the processor of a cellular automaton run
 * and lists it among the run's observers.
 */
public class CellularAutomatonGridInstrumenterFactory extends ComputationInstrumenterFactory {

  private static final long serialVersionUID = 1L;

  @Override
  public IComputationInstrumenter create(ParameterBlock params) {
    // The params given to create are not read; every instrumenter made here does the same.
    return crti -> {
      CellularAutomatonGridObserver observer = new CellularAutomatonGridObserver();
      // BaseExperiment instruments a run before it fires simulationInitialized and starts the run,
      // so the observer sees every step.
      crti.getComputationTask().getProcessorInfo().getLocal().registerObserver(observer);
      crti.getComputationTaskObservers().add(observer);
    };
  }

  @Override
  public int supportsParameters(ParameterBlock params) {
    // Scores 1 when the model sub-block holds a cellular automaton model, and 0 otherwise.
    return params.getSubBlockValue("model") instanceof CellularAutomatonModel ? 1 : 0;
  }
}
