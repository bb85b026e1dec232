package org.dormelix.model.camembrane;

import java.io.Serializable;

import org.dormelix.model.camembrane.MembraneState.Directions;

/**
 * Common base of the objects in the membrane: proteins and rafts. Each has a move direction,
 * {@link Directions#STAY} at first.
 */
public abstract class MembraneObject implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  private Directions direction = Directions.STAY;

  public Directions getDirection() {
    return direction;
  }

  public void setDirection(Directions direction) {
    this.direction = direction;
  }

  @Override
  public MembraneObject clone() {
    try {
      return (MembraneObject) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
