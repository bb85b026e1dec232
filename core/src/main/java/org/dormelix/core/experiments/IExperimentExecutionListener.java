package org.dormelix.core.experiments;

import org.dormelix.core.experiments.taskrunner.ITaskRunner;

/**
 * Called in this order: {@link #experimentExecutionStarted}, for each run
 * {@link #simulationInitialized} (observers attached, before the run starts) and
 * {@link #simulationExecuted}, then {@link #experimentExecutionStopped}.
 */
public interface IExperimentExecutionListener {

  void experimentExecutionStarted(BaseExperiment experiment);

  void simulationInitialized(ITaskRunner taskRunner,
      ComputationTaskRuntimeInformation crti);

  void simulationExecuted(ITaskRunner taskRunner,
      ComputationTaskRuntimeInformation crti, boolean jobDone);

  void experimentExecutionStopped(BaseExperiment experiment);
}
