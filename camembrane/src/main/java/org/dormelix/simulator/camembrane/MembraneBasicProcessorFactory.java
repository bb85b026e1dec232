/*
 * Plugs the membrane model into the processor lookup. supportsParameters answers 1 only when the
 * "model" entry is a MembraneTestModel, and create wraps that model's grid in a CellGridProcessor.
 */
package org.dormelix.simulator.camembrane;

import model.camembrane.MembraneTestModel;

import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.processor.Processor;
import org.dormelix.core.processor.plugintype.ProcessorFactory;
import org.dormelix.simulator.cacore.CellGridProcessor;

/**
 * Makes the processor that steps the grid of a {@link MembraneTestModel}.
 */
public class MembraneBasicProcessorFactory extends ProcessorFactory {

  private static final long serialVersionUID = 1L;

  @Override
  public Processor create(Object model, ParameterBlock params) {
    // The cast fails for any other model type.
    return new CellGridProcessor(((MembraneTestModel) model).getGrid());
  }

  @Override
  public int supportsParameters(ParameterBlock params) {
    return params.getSubBlockValue("model") instanceof MembraneTestModel ? 1 : 0;
  }
}
