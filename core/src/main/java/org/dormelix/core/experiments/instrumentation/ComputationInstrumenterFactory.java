package org.dormelix.core.experiments.instrumentation;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Base of the computation instrumenter factories; the registry offers them for a model under the
 * parameter {@code model}.
 */
public abstract class ComputationInstrumenterFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public abstract IComputationInstrumenter create(ParameterBlock params);
}
