package org.dormelix.cellularautomaton.simulator;

import org.dormelix.cellularautomaton.model.CellularAutomatonModel;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.processor.Processor;
import org.dormelix.core.processor.plugintype.ProcessorFactory;

/**
 * Makes the processor of cellular automaton models; parameter {@code numberOfCores}.
 */
public class CellularAutomatonProcessorFactory extends ProcessorFactory {

  private static final long serialVersionUID = 1L;

  public static final String NUMBER_OF_CORES = "numberOfCores";

  @Override
  public Processor create(Object model, ParameterBlock params) {
    return new CellularAutomatonProcessor<>((CellularAutomatonModel<?>) model,
        convertCores((Double) params.getSubBlockValue(NUMBER_OF_CORES)));
  }

  @Override
  public int supportsParameters(ParameterBlock params) {
    return params.getSubBlockValue("model") instanceof CellularAutomatonModel ? 1 : 0;
  }

  /**
   * @return the number of threads for a {@code numberOfCores} setting: all processors for null or
   *         a value up to 0, that share of them (at least 1) below 1, else that number
   */
  public static int convertCores(Double numberOfCores) {
    int all = Runtime.getRuntime().availableProcessors();
    if (numberOfCores == null || numberOfCores <= 0) {
      return all;
    }
    if (numberOfCores < 1) {
      return Math.max(1, (int) (numberOfCores * all));
    }
    return numberOfCores.intValue();
  }
}
