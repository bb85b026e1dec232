package org.dormelix.core.simulationrun;

import java.util.function.BooleanSupplier;

import org.dormelix.core.processor.Processor;
import org.dormelix.core.processor.ProcessorInformation;

/**
 * One run of a model: its processor steps until the stop policy says the run has finished or
 * {@link #stop()} is called.
 */
public class SimulationRun {

  private final Object model;

  private final ProcessorInformation processorInfo;

  private BooleanSupplier stopPolicy = () -> false;

  private volatile boolean stopped;

  public SimulationRun(Object model, Processor processor) {
    this.model = model;
    this.processorInfo = new ProcessorInformation(processor);
  }

  public void setStopPolicy(BooleanSupplier stopPolicy) {
    this.stopPolicy = stopPolicy;
  }

  public void start() {
    while (!stopped && !stopPolicy.getAsBoolean()) {
      processorInfo.getLocal().nextStep();
    }
  }

  public void stop() {
    stopped = true;
  }

  public Object getModel() {
    return model;
  }

  public ProcessorInformation getProcessorInfo() {
    return processorInfo;
  }

  public double getTime() {
    return processorInfo.getLocal().getTime();
  }
}
