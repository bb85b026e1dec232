package org.evralix.tumorstroma.model;

/**
 * Represents modified extracellular matrix. Contains the concentration at its
 * given position and provides methods to diffuse. (Could be extended to life
 * cycle of a cell if necessary)
 *
 *
 */
public class Ecm implements ITumorStromaCell {

  /**
   * eCM concentration.
   */
  private double concentration;

  /**
   * Creates new Ecm.
   *
   * @param concentration
   *          concentration
   */
  private Ecm(double concentration) {
    // The value is stored as given; no range check is made here.
    this.concentration = concentration;
  }

  @Override
  public Ecm copy() {
    // Every copy is a new Ecm with the same concentration, so a copy never shares an instance with
    // its source.
    return Ecm.getEcm(concentration);
  }

  /**
   * Returns the concentration.
   *
   * @return concentration
   */
  public double getConcentration() {
    return concentration;
  }

  @Override
  public String toString() {
    // Three decimals in the default locale, so the decimal separator may be a comma.
    return String.format("%.3f", concentration);
  }

  /**
   * Gets ecm with the given concentration.
   *
   * @param concentration
   *          concentration
   * @return ecm
   */
  public static Ecm getEcm(double concentration) {
    return new Ecm(concentration);
  }

}
