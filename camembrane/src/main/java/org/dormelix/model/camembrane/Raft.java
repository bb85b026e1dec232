package org.dormelix.model.camembrane;

import org.dormelix.model.camembrane.MembraneState.Directions;

/**
 * A lipid raft. Every cell it covers holds a copy; copies are equal by id and get the same
 * direction stamp in each cycle.
 */
public class Raft extends MembraneObject {

  private static final long serialVersionUID = 1L;

  /**
   * What fixed a raft's direction in the current cycle.
   */
  public enum Modifier {
    FIX_DIRECTION, FIX_COLLISIONSTATE, FIX_DIRECTCOLLISION
  }

  private final String name;

  private final int id;

  private final double d;

  private Directions colDir;

  private Modifier modifier;

  private boolean collisionFieldChecked;

  private boolean switchFlag;

  public Raft(String name, int id, double d) {
    this.name = name;
    this.id = id;
    this.d = d;
  }

  /**
   * @return the diffusion of a raft of the given diameter: 0 (immobile) for 0, else 1 / diameter
   */
  public static double calcD(int diameter) {
    return diameter == 0 ? 0 : 1.0 / diameter;
  }

  public double getD() {
    return d;
  }

  /**
   * @return whether the raft was stamped in this cycle
   */
  public boolean isDirectionChecked() {
    return modifier != null;
  }

  public boolean isDirectCollisionChecked() {
    return modifier == Modifier.FIX_DIRECTCOLLISION;
  }

  public void setModifier(Modifier modifier) {
    this.modifier = modifier;
  }

  public boolean isCollisionFieldChecked() {
    return collisionFieldChecked;
  }

  public void setCollisionFieldChecked(boolean collisionFieldChecked) {
    this.collisionFieldChecked = collisionFieldChecked;
  }

  public Directions getColDir() {
    return colDir;
  }

  public void setColDir(Directions colDir) {
    this.colDir = colDir;
  }

  public boolean getSwitch() {
    return switchFlag;
  }

  public void toggleSwitch() {
    switchFlag = !switchFlag;
  }

  /**
   * Clears the modifier and the collision-field flag; direction, colDir and switch stay.
   */
  public void reset() {
    modifier = null;
    collisionFieldChecked = false;
  }

  @Override
  public Raft clone() {
    return (Raft) super.clone();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Raft && ((Raft) o).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
