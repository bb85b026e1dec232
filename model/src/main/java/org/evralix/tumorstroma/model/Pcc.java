package org.evralix.tumorstroma.model;

/**
 * This class represents a primary cancer cell. A cancer cell which is initially
 * located in the center of the model, and is not able to move. These cells have
 * an age which numerates the number of time steps the cell is already alive and
 * so also functions as unique ID. The age is later used to build the colony
 * structure and so to be able to reconstruct the neighborhood structure of the
 * cells.
 *
 *
 */
public class Pcc implements ITumorStromaCell {

  /**
   * PCC number of time steps the cell exists.
   */
  private int age;

  /**
   * Constructor for a new pcc cell with a certain age.
   *
   * @param age
   *          age of cell
   */
  private Pcc(int age) {
    this.age = age;
  }

  @Override
  public Pcc copy() {
    // The age serves as the cell's ID, so a copy must carry it over unchanged.
    return Pcc.getPcc(age);
  }

  /**
   * Always returns a new instance.
   */
  public static final Pcc getPcc(int age) {
    return new Pcc(age);
  }

  public int getAge() {
    return age;
  }

  @Override
  public String toString() {
    return String.format("XXXXX", age);
  }

}
