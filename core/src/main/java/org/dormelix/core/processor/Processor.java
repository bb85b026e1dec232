package org.dormelix.core.processor;

import org.dormelix.core.observe.Observable;

/**
 * Computes a model step by step; reports each step to its observers.
 */
public abstract class Processor extends Observable {

  public abstract void nextStep();

  /**
   * @return the simulation time reached
   */
  public abstract double getTime();
}
