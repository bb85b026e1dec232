package org.dormelix.core.simulationrun.stoppolicy;

import java.util.function.BooleanSupplier;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.simulationrun.SimulationRun;

/**
 * Base of the stop policy factories. A policy is made just before its run starts and answers
 * whether the run has finished.
 */
public abstract class ComputationTaskStopPolicyFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public abstract BooleanSupplier create(ParameterBlock params, SimulationRun run);
}
