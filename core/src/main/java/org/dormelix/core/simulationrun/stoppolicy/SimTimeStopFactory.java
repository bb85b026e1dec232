/*
 * Makes stop policies that end a run when its simulation time reaches SIMEND.
 */
package org.dormelix.core.simulationrun.stoppolicy;

import java.util.function.BooleanSupplier;

import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.simulationrun.SimulationRun;

/**
 * Ends a run when its simulation time reaches {@code SIMEND}.
 */
public class SimTimeStopFactory extends ComputationTaskStopPolicyFactory {

  private static final long serialVersionUID = 1L;

  @Override
  public BooleanSupplier create(ParameterBlock params, SimulationRun run) {
    // The key constant is shared with WallClockTimeStopFactory.
    double end = ((Number) params.getSubBlockValue(WallClockTimeStopFactory.SIMEND)).doubleValue();
    // SIMEND 100 ends the run once time reaches 100 or more.
    return () -> run.getTime() >= end;
  }
}
