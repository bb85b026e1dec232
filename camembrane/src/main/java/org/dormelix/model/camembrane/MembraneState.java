package org.dormelix.model.camembrane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The value of a membrane cell: its proteins and rafts, its phase in the five-phase cycle, its
 * static state, counters of the cycle's events, and a cytoplasmic particle that may be present.
 */
public class MembraneState implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Move directions.
   */
  public enum Directions {
    UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0), STAY(0, 0);

    private final int x;

    private final int y;

    Directions(int x, int y) {
      this.x = x;
      this.y = y;
    }

    public int x() {
      return x;
    }

    public int y() {
      return y;
    }

    public int[] xy() {
      return new int[] { x, y };
    }

    public Directions opposite() {
      switch (this) {
      case UP:
        return DOWN;
      case DOWN:
        return UP;
      case LEFT:
        return RIGHT;
      case RIGHT:
        return LEFT;
      default:
        return STAY;
      }
    }

    public static Directions[] clockOrder() {
      return new Directions[] { UP, RIGHT, DOWN, LEFT };
    }

    public static List<int[]> clock_diagonals() {
      return List.of(new int[] { 1, 1 }, new int[] { -1, 1 }, new int[] { -1, -1 },
          new int[] { 1, -1 });
    }
  }

  /**
   * Occupation of a cell by particles.
   */
  public enum StaticState {
    FREE, OCCUPIED, COLLISION
  }

  /**
   * The phases of a cell's cycle.
   */
  public enum States {
    START_RAFTMOVE, CHECK_RAFTCOLLISION, END_RAFTMOVE, START_PARTICLEMOVE, END_PARTICLEMOVE
  }

  private List<MembraneProtein> particles = new ArrayList<>();

  private List<Raft> rafts = new ArrayList<>();

  private States status = States.START_RAFTMOVE;

  private StaticState staticStateParticle = StaticState.FREE;

  private int collisions;

  private int associations;

  private int bindings;

  private boolean cytParticlePresent;

  private int cytParticleAge;

  /**
   * @return a copy with new lists, cloned particles and the same raft objects
   */
  @Override
  public MembraneState clone() {
    try {
      MembraneState copy = (MembraneState) super.clone();
      copy.particles = new ArrayList<>();
      for (MembraneProtein p : particles) {
        copy.particles.add(p.clone());
      }
      copy.rafts = new ArrayList<>(rafts);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public States getStatus() {
    return status;
  }

  public void setStatus(States status) {
    this.status = status;
  }

  public StaticState getStaticStateParticle() {
    return staticStateParticle;
  }

  public void setStaticStateParticle(StaticState staticStateParticle) {
    this.staticStateParticle = staticStateParticle;
  }

  public List<MembraneProtein> getParticles() {
    return particles;
  }

  public boolean containsParticles() {
    return !particles.isEmpty();
  }

  /**
   * Adds the particle unless an equal one is here already.
   */
  public void addParticle(MembraneProtein particle) {
    if (!particles.contains(particle)) {
      particles.add(particle);
    }
  }

  public void clearParticles() {
    particles.clear();
  }

  public void setParticleDirection(Directions direction) {
    for (MembraneProtein p : particles) {
      p.setDirection(direction);
    }
  }

  public List<Raft> getRafts() {
    return rafts;
  }

  public Raft getRaft(int index) {
    return rafts.get(index);
  }

  /**
   * Takes the given rafts themselves, so a stamp on them reaches both states.
   */
  public void setRafts(List<Raft> rafts) {
    this.rafts = new ArrayList<>(rafts);
  }

  /**
   * Adds the raft unless an equal one is here already.
   */
  public void addRaft(Raft raft) {
    if (!rafts.contains(raft)) {
      rafts.add(raft);
    }
  }

  public void clearRafts() {
    rafts.clear();
  }

  public boolean isInRaft() {
    return !rafts.isEmpty();
  }

  /**
   * @return the particles' directions, or null when there is no particle
   */
  public List<Directions> getParticleDirections() {
    List<Directions> dirs = new ArrayList<>();
    for (MembraneProtein p : particles) {
      dirs.add(p.getDirection());
    }
    return dirs.isEmpty() ? null : dirs;
  }

  /**
   * @return the rafts' directions, or null when there is no raft
   */
  public List<Directions> getRaftDirections() {
    List<Directions> dirs = new ArrayList<>();
    for (Raft r : rafts) {
      dirs.add(r.getDirection());
    }
    return dirs.isEmpty() ? null : dirs;
  }

  /**
   * @return the rafts' collision directions that are set, or null when none is
   */
  public List<Directions> getRaftColDirections() {
    List<Directions> dirs = new ArrayList<>();
    for (Raft r : rafts) {
      if (r.getColDir() != null) {
        dirs.add(r.getColDir());
      }
    }
    return dirs.isEmpty() ? null : dirs;
  }

  public void setCollisions(int collisions) {
    this.collisions = collisions;
  }

  public void addCollision(int num) {
    collisions += num;
  }

  public void setAssociations(int associations) {
    this.associations = associations;
  }

  public void addAssociation(int num) {
    associations += num;
  }

  public void setBindings(int bindings) {
    this.bindings = bindings;
  }

  public boolean isCytParticlePresent() {
    return cytParticlePresent;
  }

  public void addCytParticle() {
    cytParticlePresent = true;
    cytParticleAge = 0;
  }

  public void removeCytParticle() {
    cytParticlePresent = false;
  }

  /**
   * The cytoplasmic particle stays one more cycle.
   */
  public void updateCytParticle() {
    cytParticleAge++;
  }

  /**
   * The cytoplasmic particle binds the protein with the given probability; a binding is counted.
   */
  public void registerCytBinding(MembraneProtein protein, double bindProb) {
    if (ThreadLocalRandom.current().nextDouble() < bindProb) {
      bindings++;
    }
  }
}
