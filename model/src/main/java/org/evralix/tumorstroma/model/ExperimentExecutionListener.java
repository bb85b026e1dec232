/*
 * Records one measurement row per finished simulation run and attaches observer listeners when
 * each run is initialized. simulationInitialized collects the notifying observers of a run, looks
 * up listener factories in the registry by each observer's class and adds one created listener per
 * factory. simulationExecuted reads the grid, concentration and core setting from the run's
 * configuration, plus the step count and wall time. It appends them as a map to results under the
 * experiment ID. The public results map is the shared state; the driver reads it after all
 * executions finish.
 */
package org.evralix.tumorstroma.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dormelix.SimSystem;
import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.simulator.CellularAutomatonProcessor;
import org.dormelix.cellularautomaton.simulator.CellularAutomatonProcessorFactory;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;
import org.dormelix.core.experiments.IExperimentExecutionListener;
import org.dormelix.core.experiments.taskrunner.ITaskRunner;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.observe.listener.plugintype.AbstractObserverListenerFactory;
import org.dormelix.core.observe.listener.plugintype.ObserverListenerFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.processor.ProcessorInformation;
import org.dormelix.core.processor.plugintype.ProcessorFactory;

public class ExperimentExecutionListener implements
    IExperimentExecutionListener {

  /**
   * Maps each experiment ID to one map per executed run, with the keys width, height, cores,
   * steps, wallTime and concentration.
   */
  public final Map<Object, List<Map<String, Number>>> results = new HashMap<>();

  /**
   * Nothing is needed at experiment start or stop; all data is gathered per simulation.
   */
  @Override
  public void experimentExecutionStarted(BaseExperiment exp) {

  }

  @Override
  public void experimentExecutionStopped(BaseExperiment exp) {

  }

  /**
   * The success flag is not checked, so every executed run adds a row.
   */
  @Override
  public void simulationExecuted(ITaskRunner taskRunner,
      ComputationTaskRuntimeInformation crti, boolean succ) {
    ProcessorInformation processorInfo =
        crti.getComputationTask().getProcessorInfo();
    // The cast expects the run's processor to be a CellularAutomatonProcessor; any other processor
    // type throws ClassCastException.
    CellularAutomatonProcessor ca =
        (CellularAutomatonProcessor) processorInfo.getLocal();
    // Reads the numberOfCores value that the driver sets through setProcessorFactoryParameters;
    // the cast requires it to be stored as a Double.
    Double cores = (Double) crti.getComputationTaskConfiguration()
        .getExecParams().getSubBlock(ProcessorFactory.class.getName())
        .getSubBlockValue("numberOfCores");
    // Multiplying by 1. turns the converted core count back into a double so it can be boxed into
    // the Double variable.
    cores = 1. * CellularAutomatonProcessorFactory.convertCores(cores);
    
    // INITIAL_GRID and CONCENTRATION are the fixed model parameters the driver puts in for each
    // execution.
    IReadOnlyGrid grid =
        (IReadOnlyGrid) crti.getSimulationRunConfiguration().getParameters()
            .get("INITIAL_GRID");
    double concentration = ((Number) crti.getSimulationRunConfiguration()
        .getParameters().get("CONCENTRATION")).doubleValue();
    String dim =
        grid.getDimension(0) + ":" + grid.getDimension(1);

    // The list for an experiment is created on its first run; the assignment inside put both
    // stores it and keeps the reference for the add below.
    List<Map<String, Number>> resValue =
        results.get(crti.getComputationTaskConfiguration().getExperimentID());
    if (resValue == null) {
      results.put(crti.getComputationTaskConfiguration().getExperimentID(),
          resValue = new ArrayList<>());
    }
    Map<String, Number> resMap = new HashMap<>();
    resValue.add(resMap);
    resMap.put("width", grid.getDimension(0));
    resMap.put("height", grid.getDimension(1));
    resMap.put("cores", cores);
    // The processor's simulation time is truncated to an int and recorded as the step count.
    resMap.put("steps", ca.getInternalState().getTime().intValue());
    resMap.put("wallTime", crti.getRunInformation().getComputationTaskRunTime());
    resMap.put("concentration", concentration);
  }

  @Override
  public void simulationInitialized(ITaskRunner taskRunner,
      ComputationTaskRuntimeInformation crti) {

    // Either observer list may be null, and each one is checked before use.
    List<IObserver<? extends IObservable>> sObservers =
        crti.getComputationTaskObservers();
    List<IObserver<? extends IObservable>> mObservers =
        crti.getModelObservers();

    /*
     * Source needs to be stored so that the map gets properly filled ("brute
     * force").
     */
    Map<INotifyingObserver<?>, List<ObserverListenerFactory>> listeners =
        new HashMap<>();

    // Observers are used as map keys, so one that appears in both lists gets its listeners only
    // once.
    if (sObservers != null) {
      for (IObserver<?> mo : sObservers) {
        if (mo instanceof INotifyingObserver<?>) {
          listeners.put((INotifyingObserver<?>) mo, null);
        }
      }
    }

    if (mObservers != null) {
      for (IObserver<?> mo : mObservers) {
        if (mo instanceof INotifyingObserver<?>) {
          listeners.put((INotifyingObserver<?>) mo, null);
        }
      }
    }

    /*
     * First: Iterate over initial listeners (keys are already notifying
     * observer...)
     */
    for (Map.Entry<INotifyingObserver<?>, List<ObserverListenerFactory>> entry : listeners
        .entrySet()) {
      // The observer's class under the name observerClass is the criterion for the registry
      // lookup.
      ParameterBlock params =
          new ParameterBlock(entry.getKey().getClass(), "observerClass");
      entry.setValue(SimSystem.getRegistry().getFactoryOrEmptyList(
          AbstractObserverListenerFactory.class, params));
    }

    /*
     * Second: Create the listeners and add them to the observers.
     */
    for (Map.Entry<INotifyingObserver<?>, List<ObserverListenerFactory>> entry : listeners
        .entrySet()) {
      // Factories were looked up for every key in the first pass; each one here creates a listener
      // with an empty parameter block.
      for (ObserverListenerFactory fac : entry.getValue()) {
        entry.getKey().addListener(fac.create(new ParameterBlock()));
      }
    }

  }

}
