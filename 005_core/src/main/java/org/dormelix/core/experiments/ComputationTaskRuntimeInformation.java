package org.dormelix.core.experiments;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.simulationrun.SimulationRun;

/**
 * What is known of one run: the run, its configuration, its observers and, once it has ended,
 * its run information.
 */
public class ComputationTaskRuntimeInformation {

  private final SimulationRun computationTask;

  private final SimulationRunConfiguration configuration;

  private final List<IObserver<? extends IObservable>> computationTaskObservers =
      new CopyOnWriteArrayList<>();

  private final RunInformation runInformation = new RunInformation();

  public ComputationTaskRuntimeInformation(SimulationRun computationTask,
      SimulationRunConfiguration configuration) {
    this.computationTask = computationTask;
    this.configuration = configuration;
  }

  public SimulationRun getComputationTask() {
    return computationTask;
  }

  public SimulationRunConfiguration getComputationTaskConfiguration() {
    return configuration;
  }

  public SimulationRunConfiguration getSimulationRunConfiguration() {
    return configuration;
  }

  /**
   * @return the observers of the run; instrumenters add theirs here
   */
  public List<IObserver<? extends IObservable>> getComputationTaskObservers() {
    return computationTaskObservers;
  }

  /**
   * @return the observers of the model; no model here is observed
   */
  public List<IObserver<? extends IObservable>> getModelObservers() {
    return Collections.emptyList();
  }

  public RunInformation getRunInformation() {
    return runInformation;
  }
}
