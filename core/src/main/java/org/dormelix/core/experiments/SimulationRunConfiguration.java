package org.dormelix.core.experiments;

import java.util.Map;

import org.dormelix.core.parameters.ParameterBlock;

/**
 * The configuration of one run: its experiment, the execution parameters (the processor block
 * under {@code ProcessorFactory.class.getName()}) and the model parameters.
 */
public class SimulationRunConfiguration {

  private final Object experimentID;

  private final int runNumber;

  private final ParameterBlock execParams;

  private final Map<String, Object> parameters;

  public SimulationRunConfiguration(Object experimentID, int runNumber,
      ParameterBlock execParams, Map<String, Object> parameters) {
    this.experimentID = experimentID;
    this.runNumber = runNumber;
    this.execParams = execParams;
    this.parameters = parameters;
  }

  public Object getExperimentID() {
    return experimentID;
  }

  /**
   * @return the number of the run within its experiment, from 0
   */
  public int getRunNumber() {
    return runNumber;
  }

  public ParameterBlock getExecParams() {
    return execParams;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }
}
