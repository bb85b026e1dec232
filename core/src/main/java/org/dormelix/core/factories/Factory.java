package org.dormelix.core.factories;

import java.io.Serializable;

import org.dormelix.core.parameters.ParameterBlock;

/**
 * Base of every factory.
 */
public abstract class Factory implements Serializable {

  private static final long serialVersionUID = 1L;

  public String getReadableName() {
    return getClass().getSimpleName();
  }

  public String getDescription() {
    return getReadableName();
  }

  /**
   * @return how well this factory fits the parameters; 0 when it does not fit at all
   */
  public int supportsParameters(ParameterBlock params) {
    return 1;
  }
}
