package org.dormelix.core.processor.plugintype;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.processor.Processor;

/**
 * Base of the processor factories; the registry offers them for a model under the parameter
 * {@code model}.
 */
public abstract class ProcessorFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public abstract Processor create(Object model, ParameterBlock params);
}
