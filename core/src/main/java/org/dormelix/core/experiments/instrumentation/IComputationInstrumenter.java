package org.dormelix.core.experiments.instrumentation;

import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;

/**
 * Attaches observers to a run before it starts and lists them among the run's observers.
 */
public interface IComputationInstrumenter {

  void instrumentComputation(ComputationTaskRuntimeInformation crti);
}
