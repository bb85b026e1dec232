/*
 * Drives an experiment: execute builds one task per run until the replication criterion holds,
 * then hands the tasks to the task runner. Each task makes the model by reflection from a copy of
 * the fixed parameters, picks a processor factory and wraps the run with a storage. It then
 * instruments the run, fires the listener events and starts the run. The stopping flag and the set
 * of running runs are shared between the run tasks and stop, which may come from another thread.
 */
package org.dormelix.core.experiments;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import org.dormelix.SimSystem;
import org.dormelix.core.data.storage.plugintype.DataStorageFactory;
import org.dormelix.core.experiments.instrumentation.AbstractComputationInstrumenterFactory;
import org.dormelix.core.experiments.instrumentation.ComputationInstrumenterFactory;
import org.dormelix.core.experiments.replication.RepNumberCriterionFactory;
import org.dormelix.core.experiments.taskrunner.ITaskRunner;
import org.dormelix.core.experiments.taskrunner.TaskRunnerFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.core.processor.plugintype.AbstractProcessorFactory;
import org.dormelix.core.processor.plugintype.ProcessorFactory;
import org.dormelix.core.simulationrun.SimulationRun;
import org.dormelix.core.simulationrun.stoppolicy.ComputationTaskStopPolicyFactory;
import org.dormelix.core.simulationrun.stoppolicy.SimTimeStopFactory;
import org.dormelix.core.simulationrun.stoppolicy.WallClockTimeStopFactory;

/**
 * An experiment: runs the model named by the model location with the fixed model parameters as
 * often as the replication criterion asks, each run until its stop policy or {@link #stop}.
 */
public class BaseExperiment {

  /**
   * Shared by all experiments in the JVM; the first execute gets ID 1.
   */
  private static final AtomicLong EXPERIMENT_IDS = new AtomicLong();

  private final ExperimentExecutionController executionController =
      new ExperimentExecutionController();

  private URI modelLocation;

  private Map<String, Object> fixedModelParameters = new HashMap<>();

  private ParameterBlock processorFactoryParameters = new ParameterBlock();

  private ParameterizedFactory<ComputationInstrumenterFactory> computationInstrumenterFactory;

  private ParameterizedFactory<RepNumberCriterionFactory> replicationCriterionFactory;

  private ParameterizedFactory<ComputationTaskStopPolicyFactory> computationTaskStopPolicyFactory;

  private ParameterizedFactory<TaskRunnerFactory> taskRunnerFactory;

  private ParameterizedFactory<DataStorageFactory> dataStorageFactory;

  /**
   * A concurrent set, as run tasks may add and remove runs on several threads while stop iterates
   * it.
   */
  private final Set<SimulationRun> runningRuns = ConcurrentHashMap.newKeySet();

  /**
   * Volatile so run tasks on other threads see a stop.
   */
  private volatile boolean stopping;

  public BaseExperiment() {
    // Starts with a criterion of one run, so execute works without one being set; the other
    // factories may stay null.
    setRepeatRuns(1);
  }

  /**
   * @param modelLocation
   *          {@code java://<model class>}; the class is made with the fixed parameters map
   */
  public void setModelLocation(URI modelLocation) {
    this.modelLocation = modelLocation;
  }

  public void setFixedModelParameters(Map<String, Object> fixedModelParameters) {
    this.fixedModelParameters = fixedModelParameters;
  }

  /**
   * @param parameters
   *          value: the class name of a processor factory, or none for the registry's best one
   *          for the model; sub-blocks: that factory's parameters
   */
  public void setProcessorFactoryParameters(ParameterBlock parameters) {
    this.processorFactoryParameters = parameters;
  }

  public void setComputationInstrumenterFactory(
      ParameterizedFactory<ComputationInstrumenterFactory> factory) {
    this.computationInstrumenterFactory = factory;
  }

  public void setReplicationCriterionFactory(
      ParameterizedFactory<RepNumberCriterionFactory> factory) {
    this.replicationCriterionFactory = factory;
  }

  public void setComputationTaskStopPolicyFactory(
      ParameterizedFactory<ComputationTaskStopPolicyFactory> factory) {
    this.computationTaskStopPolicyFactory = factory;
  }

  /**
   * Sets the replication criterion to this number of runs.
   */
  public void setRepeatRuns(int runs) {
    // Replaces any criterion set before.
    setReplicationCriterionFactory(new ParameterizedFactory<>(new RepNumberCriterionFactory(),
        new ParameterBlock(runs, RepNumberCriterionFactory.NUM_OF_REPS)));
  }

  /**
   * Sets the stop policy to this simulation time.
   */
  public void setDefaultSimStopTime(Double stopTime) {
    setComputationTaskStopPolicyFactory(new ParameterizedFactory<>(new SimTimeStopFactory(),
        new ParameterBlock(stopTime, WallClockTimeStopFactory.SIMEND)));
  }

  /**
   * @param factory
   *          the runner of the runs; none set: one run at a time
   */
  public void setTaskRunnerFactory(ParameterizedFactory<TaskRunnerFactory> factory) {
    this.taskRunnerFactory = factory;
  }

  public void setDataStorageFactory(ParameterizedFactory<DataStorageFactory> factory) {
    this.dataStorageFactory = factory;
  }

  public ParameterizedFactory<DataStorageFactory> getDataStorageFactory() {
    return dataStorageFactory;
  }

  public ExperimentExecutionController getExecutionController() {
    return executionController;
  }

  /**
   * Runs the experiment under a new experiment ID and returns when every run has ended.
   */
  public void execute() {
    // Reset here, so a stop from an earlier execute does not block this one.
    stopping = false;
    Object experimentID = EXPERIMENT_IDS.incrementAndGet();
    // Without a task runner factory, the runs execute one after another on the calling thread, in
    // run number order.
    ITaskRunner taskRunner = taskRunnerFactory == null ? tasks -> tasks.forEach(Runnable::run)
        : taskRunnerFactory.getFactory().create(taskRunnerFactory.getParameters());
    fire(l -> l.experimentExecutionStarted(this));

    IntPredicate enough = replicationCriterionFactory.getFactory()
        .create(replicationCriterionFactory.getParameters());
    List<Runnable> tasks = new ArrayList<>();
    // The criterion is tested with the number of runs queued so far, before any run executes. A
    // criterion met at 0 queues none; one met first at 3 queues runs 0, 1 and 2.
    for (int runs = 0; !enough.test(runs); runs++) {
      int runNumber = runs;
      tasks.add(() -> executeRun(taskRunner, experimentID, runNumber));
    }
    taskRunner.runTasks(tasks);

    // Reached only when runTasks returns normally; an exception from a run under the default
    // runner skips it.
    fire(l -> l.experimentExecutionStopped(this));
  }

  /**
   * Ends the experiment: no further run starts, and with {@code stopRunning} the running runs end
   * too.
   */
  public void stop(boolean stopRunning) {
    // Queued runs that have not started return at once from executeRun, firing no events.
    stopping = true;
    if (stopRunning) {
      // Stops only the runs registered at this moment; runs that register later see the flag
      // themselves.
      runningRuns.forEach(SimulationRun::stop);
    }
  }

  private void executeRun(ITaskRunner taskRunner, Object experimentID, int runNumber) {
    if (stopping) {
      return;
    }
    // The configuration keeps the processor block under the ProcessorFactory class name, while the
    // processor factory itself gets the unwrapped block.
    ParameterBlock execParams = new ParameterBlock(processorFactoryParameters,
        ProcessorFactory.class.getName());
    // Each run gets its own shallow copy of the model parameters, so a model that changes its map
    // does not affect other runs.
    SimulationRunConfiguration config = new SimulationRunConfiguration(experimentID, runNumber,
        execParams, new HashMap<>(fixedModelParameters));

    Object model = createModel(config.getParameters());
    // Named model so that the factories' supportsParameters can test getSubBlockValue("model").
    ParameterBlock modelBlock = new ParameterBlock(model, "model");
    SimulationRun run = new SimulationRun(model,
        createProcessorFactory(modelBlock).create(model, processorFactoryParameters));
    // The storage is asked from the factory once per run. A factory that hands out one storage, as
    // MemoryDataStorageFactory does, gathers all runs in it.
    ComputationTaskRuntimeInformation crti = new ComputationTaskRuntimeInformation(run, config,
        dataStorageFactory == null ? null
            : dataStorageFactory.getFactory().create(dataStorageFactory.getParameters()));

    ParameterizedFactory<ComputationInstrumenterFactory> instrumenter =
        computationInstrumenterFactory;
    // Kept in a local so the registry's choice is made per run and never stored in the field. The
    // first factory in the registry's list is used, with no parameters passed here.
    if (instrumenter == null) {
      List<ComputationInstrumenterFactory> found = SimSystem.getRegistry()
          .getFactoryOrEmptyList(AbstractComputationInstrumenterFactory.class, modelBlock);
      instrumenter = found.isEmpty() ? null : new ParameterizedFactory<>(found.get(0));
    }
    if (instrumenter != null) {
      // Instrumented before simulationInitialized, so listeners already see the attached
      // observers.
      instrumenter.getFactory().create(instrumenter.getParameters())
          .instrumentComputation(crti);
    }

    fire(l -> l.simulationInitialized(taskRunner, crti));

    runningRuns.add(run);
    // Checked again after registering, because a stop that falls between the first check and the
    // add would otherwise miss this run.
    if (stopping) {
      run.stop();
    }
    long start = System.nanoTime();
    // Without a stop policy factory, no stop policy is set on the run.
    if (computationTaskStopPolicyFactory != null) {
      run.setStopPolicy(computationTaskStopPolicyFactory.getFactory()
          .create(computationTaskStopPolicyFactory.getParameters(), run));
    }
    try {
      run.start();
    } finally {
      // Removed even when start throws, so stop never reaches a finished run; the run time and
      // simulationExecuted are then skipped.
      runningRuns.remove(run);
    }
    // Wall time in seconds, including the setting of the stop policy; 2,500,000,000 ns gives 2.5.
    crti.getRunInformation().setComputationTaskRunTime((System.nanoTime() - start) / 1e9);

    // jobDone is always true here.
    fire(l -> l.simulationExecuted(taskRunner, crti, true));
  }

  private Object createModel(Map<String, Object> parameters) {
    // java://<model class>: the part behind the slashes is the class name
    String className = modelLocation.getSchemeSpecificPart().replaceFirst("^//", "");
    try {
      return Class.forName(className).getConstructor(Map.class).newInstance(parameters);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create the model " + modelLocation, e);
    }
  }

  private ProcessorFactory createProcessorFactory(ParameterBlock modelBlock) {
    // The block's value chooses the factory. Null takes the first registry match for the model;
    // otherwise it must be a class name with a public no-argument constructor.
    Object name = processorFactoryParameters.getValue();
    if (name == null) {
      List<ProcessorFactory> found = SimSystem.getRegistry()
          .getFactoryOrEmptyList(AbstractProcessorFactory.class, modelBlock);
      if (found.isEmpty()) {
        throw new IllegalStateException("No processor factory for the model " + modelLocation);
      }
      return found.get(0);
    }
    try {
      return (ProcessorFactory) Class.forName((String) name).getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create the processor factory " + name, e);
    }
  }

  private void fire(Consumer<IExperimentExecutionListener> call) {
    // Calls the listeners in the order they were added, on the calling thread, which for run
    // events is the runner's thread.
    executionController.listeners.forEach(call);
  }
}
