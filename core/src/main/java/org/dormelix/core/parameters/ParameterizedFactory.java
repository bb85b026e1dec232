/*
 * Pairs a factory with the parameter block to pass it, as one serializable value.
 */
package org.dormelix.core.parameters;

import java.io.Serializable;

import org.dormelix.core.factories.Factory;

/**
 * A factory together with the parameters to call it with.
 */
public class ParameterizedFactory<F extends Factory> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final F factory;

  private final ParameterBlock parameters;

  public ParameterizedFactory(F factory) {
    // Uses a new empty block, so callers need not pass one.
    this(factory, new ParameterBlock());
  }

  public ParameterizedFactory(F factory, ParameterBlock parameters) {
    this.factory = factory;
    // Stores the block itself, so later changes to it show here.
    this.parameters = parameters;
  }

  public F getFactory() {
    return factory;
  }

  public ParameterBlock getParameters() {
    return parameters;
  }
}
