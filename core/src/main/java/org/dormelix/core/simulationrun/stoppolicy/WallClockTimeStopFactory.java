/*
 * Makes stop policies that end a run a given number of milliseconds after the policy is made.
 */
package org.dormelix.core.simulationrun.stoppolicy;

import java.util.function.BooleanSupplier;

import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.simulationrun.SimulationRun;

/**
 * Ends a run after {@code SIMEND} milliseconds of wall-clock time.
 */
public class WallClockTimeStopFactory extends ComputationTaskStopPolicyFactory {

  private static final long serialVersionUID = 1L;

  /**
   * SimTimeStopFactory reads this key as well.
   */
  public static final String SIMEND = "SIMEND";

  @Override
  public BooleanSupplier create(ParameterBlock params, SimulationRun run) {
    // The clock starts at create, not at run start; SIMEND 5000 allows five seconds from then.
    long end = System.currentTimeMillis()
        + ((Number) params.getSubBlockValue(SIMEND)).longValue();
    return () -> System.currentTimeMillis() >= end;
  }
}
