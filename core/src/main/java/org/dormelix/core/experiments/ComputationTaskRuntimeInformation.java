package org.dormelix.core.experiments;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dormelix.core.data.storage.IDataStorage;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.simulationrun.SimulationRun;

/**
 * What is known of one run: the run, its configuration, its observers, the data storage and, once
 * it has ended, its run information.
 */
public class ComputationTaskRuntimeInformation {

  private final SimulationRun computationTask;

  private final SimulationRunConfiguration configuration;

  private final List<IObserver<? extends IObservable>> computationTaskObservers =
      new CopyOnWriteArrayList<>();

  private final RunInformation runInformation = new RunInformation();

  private final IDataStorage dataStorage;

  public ComputationTaskRuntimeInformation(SimulationRun computationTask,
      SimulationRunConfiguration configuration, IDataStorage dataStorage) {
    this.computationTask = computationTask;
    this.configuration = configuration;
    this.dataStorage = dataStorage;
  }

  /**
   * @return the experiment's data storage, which instrumenters write to; null when none is set
   */
  public IDataStorage getDataStorage() {
    return dataStorage;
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
