package org.dormelix.core.experiments.replication;

import java.util.function.IntPredicate;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Replication criterion: enough runs are done once their number reaches {@code numOfReps}.
 */
public class RepNumberCriterionFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public static final String NUM_OF_REPS = "numOfReps";

  /**
   * @return a test of a number of runs: true when that is enough
   */
  public IntPredicate create(ParameterBlock params) {
    int reps = ((Number) params.getSubBlockValue(NUM_OF_REPS)).intValue();
    return runs -> runs >= reps;
  }
}
