package org.dormelix.model.camembrane;

import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.model.camembrane.MembraneState.Directions;

/**
 * A protein in the membrane, with its diffusion inside and outside rafts. Proteins are equal by
 * id.
 */
public class MembraneProtein extends MembraneObject {

  private static final long serialVersionUID = 1L;

  private final String name;

  private final int id;

  private final double freeD;

  private final double raftD;

  private Raft raft;

  private Directions driftDir;

  private boolean drifting;

  public MembraneProtein(String name, int id, double freeD, double raftD) {
    this.name = name;
    this.id = id;
    this.freeD = freeD;
    this.raftD = raftD;
  }

  public MembraneProtein(String name, int id, double d) {
    this(name, id, d, d);
  }

  /**
   * @return whether a draw falls below the diffusion in a raft (inRaft) or outside
   */
  public boolean isMovable(IRandom rand, boolean inRaft) {
    return rand.nextDouble() < (inRaft ? raftD : freeD);
  }

  public Raft getRaft() {
    return raft;
  }

  public void setRaft(Raft raft) {
    this.raft = raft;
  }

  public Directions getDriftDir() {
    return driftDir;
  }

  public void setDriftDir(Directions driftDir) {
    this.driftDir = driftDir;
  }

  public void setDrifting(boolean drifting) {
    this.drifting = drifting;
  }

  @Override
  public MembraneProtein clone() {
    return (MembraneProtein) super.clone();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MembraneProtein && ((MembraneProtein) o).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }
}
