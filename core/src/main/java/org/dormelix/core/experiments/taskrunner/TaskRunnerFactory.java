/*
 * Base for factories that build an ITaskRunner from a parameter block.
 */
package org.dormelix.core.experiments.taskrunner;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Base of the task runner factories.
 */
public abstract class TaskRunnerFactory extends Factory {

  private static final long serialVersionUID = 1L;

  /**
   * Subclasses read their settings from params.
   */
  public abstract ITaskRunner create(ParameterBlock params);
}
