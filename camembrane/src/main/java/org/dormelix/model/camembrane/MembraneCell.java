package org.dormelix.model.camembrane;

import java.util.ArrayList;
import java.util.List;

import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.model.ca.Cell;
import org.dormelix.model.camembrane.MembraneState.Directions;
import org.dormelix.model.camembrane.Raft.Modifier;
import org.dormelix.model.cacore.INeighborStates;

/**
 * Class implementing the behavior of a cell in the SimMembrane cellular
 * automaton.
 */
public class MembraneCell extends Cell<MembraneCaState, MembraneState> {

  private IRandom rand;

  private boolean initParticle;

  private boolean initRaft;

  private boolean immobileRafts;

  private boolean collisionReflection;

  /**
   * SerialVersion UID.
   */
  private static final long serialVersionUID = -8844315738512566431L;

  @Override
  protected MembraneCaState createState() {
    return new MembraneCaState(new MembraneState());
  }

  @Override
  public boolean isTorus() {
    // The grid wraps around at its edges.
    return true;
  }

  public void setInitParticle() {
    this.initParticle = true;
  }

  public void setInitRaft() {
    this.initRaft = true;
  }

  public void setImmobileRaft() {
    this.immobileRafts = true;
  }

  public void setCollisionReflection(boolean value) {
    this.collisionReflection = value;
  }

  @Override
  public MembraneState getNextState(MembraneState refState,
      INeighborStates<MembraneState> neighborStates) {

    // The field rand must be set here, before any phase runs, because getNewDirection,
    // getNewOppositeDirection and updateRaftInformation read the field and not a parameter.
    rand = ((MembraneGrid) getGrid()).getRand();

    // All phases write to the clone and read refState for positions at the start of the step.
    MembraneState newState = refState.clone();
    // The cell cycles through phases 0 to 4 and back to 0. With immobile rafts only phases 3 and 4
    // alternate.
    switch (refState.getStatus()) {

      // State 0: Determine neighbouring raft and initiate raft movement
      case START_RAFTMOVE:
        // Immobile rafts: skip raft movement
        if (immobileRafts) {
          newState.setStatus(MembraneState.States.START_PARTICLEMOVE);
          break;
        }
        // Set rafts
        newState.setRafts(refState.getRafts());

        // Schedule movement direction for each raft
        if (newState.isInRaft()) {
          scheduleRaftMove(newState, neighborStates, rand);
        }

        // Schedule movement direction for drifting particles
        setParticleDrift(newState, true);

        // Advance to state 1
        newState.setStatus(MembraneState.States.CHECK_RAFTCOLLISION);
        break;
      // State 1: Check for direct raft collisions
      case CHECK_RAFTCOLLISION:
        // Set rafts
        newState.setRafts(refState.getRafts());
        // Update particle raft information
        updateRaftInformation(newState.getParticles(), newState.getRafts());
        // Check for direct collisions
        checkDirectRaftCollision(newState, newState.getRafts(),
            neighborStates);

        // Advance to state 2
        newState.setStatus(MembraneState.States.END_RAFTMOVE);
        break;
      // State 2: Perform raft movement and schedule particle drift
      case END_RAFTMOVE:
        // Update particle raft information
        updateRaftInformation(newState.getParticles(), newState.getRafts());
        // Perform possible particle drift
        performDriftMove(newState, refState, neighborStates);
        // Perform raft movements
        performRaftMove(refState, newState, newState.getRafts(),
            neighborStates);
        // Schedule particle movement
        newState.setStatus(MembraneState.States.START_PARTICLEMOVE);
        // Cancel particle drift
        setParticleDrift(newState, false);
        break;
      // State 3: Place particles at initial positions if necessary and schedule
      // particle movement
      case START_PARTICLEMOVE:
        // Schedule movement for each particle
        scheduleMove(newState, neighborStates, rand);
        // Advance to state 4
        newState.setStatus(MembraneState.States.END_PARTICLEMOVE);
        // Reset collision, association and binding counts
        newState.setCollisions(0);
        newState.setAssociations(0);
        newState.setBindings(0);
        // Place particles at initial positions if necessary
        if (initParticle) {
          placeDirections(newState);
          // Placement happens once per cell; later cycles skip it.
          initParticle = false;
        }
        break;
      // State 4: Perform particle movement and advance to state 0
      case END_PARTICLEMOVE:
        // Perform particle movement (should be applied both to neighbors
        // approaching from 'up' and from 'down')
        performParticleMove(newState, refState, neighborStates);
        // Get association, dissociation and binding rates
        double asRate = ((MembraneGrid) getGrid()).getAssociationRate();
        double disRate = ((MembraneGrid) getGrid()).getDissociationRate();
        double bindProb = ((MembraneGrid) getGrid()).getBindingProb();
        // Check for association and dissociation
        checkAssociation(newState, disRate, asRate, rand);
        // Check for association and binding of cytoplasmic particle
        if (newState.isCytParticlePresent()) {
          // Associations are counted once per raft present in the cell.
          if (newState.getRafts().size() > 0) {
            registerAssociation(newState, newState.getRafts().size());
          }
          newState.updateCytParticle();
          // Binding is tried for each particle in this cell with the grid's binding probability.
          if (newState.getParticles().size() > 0) {
            registerBinding(newState, newState.getParticles(), bindProb);
          }
        }
        // Advance to state 0 (or state 3 if rafts are immobile)
        if (immobileRafts) {
          newState.setStatus(MembraneState.States.START_PARTICLEMOVE);
          break;
        }
        newState.setStatus(MembraneState.States.START_RAFTMOVE);
        break;
      default:
        break;
    }

    return newState;
  }

  /**
   * Do step 0 of the actual step algorithm. Determine neighbouring raft and new
   * move directions
   * 
   * @param newState
   *          The new state to write
   * @param neighborStates
   *          The current neighbor states
   * @param rand
   *          The random generator to be used
   */
  private void scheduleRaftMove(MembraneState newState,
      INeighborStates<MembraneState> neighborStates, IRandom rand) {
    // Set rafts
    List<Raft> rafts = newState.getRafts();
    List<Directions> reservedDirs = newState.getRaftColDirections();

    // Schedule movement direction for each raft
    for (Raft raft : rafts) {
      // A raft already stamped by a spread from another cell keeps that direction and is not
      // redrawn.
      if (raft.isDirectionChecked()) {
        continue;
      }
      if (raft.isCollisionFieldChecked() == false) {
        // The raft moves with probability D per cycle; otherwise it is fixed to STAY.
        if (rand.nextDouble() < raft.getD()) {
          // set new move direction only once
          spreadRaftDirections(raft,
              getNewDirection(new ArrayList<Directions>(), neighborStates),
              neighborStates, Raft.Modifier.FIX_DIRECTION, new int[2]);
        }
        // Set 'no' move direction only once
        else {
          spreadRaftDirections(raft, Directions.STAY, neighborStates,
              Raft.Modifier.FIX_DIRECTION, new int[2]);
        }
      } else {
        // Set new (opposite) move direction for approaching rafts only once
        // (or stay)
        Directions raftColDir = raft.getColDir();
        // A raft that was standing in a collision field has no direction to reverse. It takes the
        // opposite of an already reserved direction, or a random free direction.
        if (raftColDir == Directions.STAY) {
          // Try to find some free fitting direction
          Directions newDir = getNewOppositeDirection(reservedDirs,
              neighborStates);
          spreadRaftDirections(raft, newDir, neighborStates,
              Raft.Modifier.FIX_COLLISIONSTATE, new int[2]);
        } else {
          // A raft that arrived into a collision field turns back.
          spreadRaftDirections(raft, raftColDir.opposite(),
              neighborStates, Raft.Modifier.FIX_COLLISIONSTATE,
              new int[2]);
        }
      }
    }
  }

  /**
   * Do step 1 of the actual step algorithm. Check for direct collision with
   * particles on all of the current rafts
   * 
   * @param newState
   *          The new state to write
   * @param rafts
   *          The current rafts
   * @param neighborStates
   *          The current neighbor states
   */
  private void checkDirectRaftCollision(MembraneState newState,
      List<Raft> rafts, INeighborStates<MembraneState> neighborStates) {
    // Check for direct collisions
    for (Raft raft : rafts) {
      // A raft that is not moving cannot collide.
      if (raft.getDirection() == Directions.STAY) {
        continue;
      }
      // Check for particle collisions
      List<MembraneProtein> particles = newState.getParticles();
      // Every particle in this cell is tested, whatever raft it belongs to.
      boolean isCollision = isParticleCollision(particles, neighborStates);

      if (isCollision) {
        // Only the first detection stamps STAY across the whole raft.
        if (raft.isDirectCollisionChecked() == false) {
          spreadRaftDirections(raft, Directions.STAY, neighborStates,
              Raft.Modifier.FIX_DIRECTCOLLISION, new int[2]);
        }
      }
    }
  }

  /**
   * Do step 2 of the actual step algorithm. Perform raft movements according to
   * the previously set move directions
   * 
   * @param refState
   *          The reference state to read
   * @param newState
   *          The new state to write
   * @param raft
   *          The current rafts
   * @param neighborStates
   *          The current neighbor states
   */
  private void performRaftMove(MembraneState refState, MembraneState newState,
      List<Raft> raft, INeighborStates<MembraneState> neighborStates) {
    // Get closest approaching rafts
    List<Raft> approachingRafts = getApproachingRafts(neighborStates);
    handleRaftApproach(refState, newState, approachingRafts, neighborStates);
  }

  /**
   * Do step 3 of the actual step algorithm. Set particle move directions
   * according to the probability of the bound state.
   * 
   * @param newState
   *          The new state to write
   * @param rand
   *          The random generator to be used
   */
  private void scheduleDriftMove(MembraneState newState, IRandom rand) {
    // only applied to particles of state 'DRIFT'
    if (newState.containsParticles() == false)
      return;

    List<MembraneProtein> particles = newState.getParticles();

    if (newState.isInRaft() == false) {
      for (MembraneProtein p : particles)
        p.setDriftDir(Directions.STAY);
      return;
    }
    // Inside rafts, each particle drifts with the direction of a randomly chosen raft in this
    // cell; outside rafts it does not drift.
    List<Raft> rafts = newState.getRafts();
    for (MembraneProtein p : particles) {
      // Get a new random move direction.
      p.setDriftDir(rafts.get(rand.nextInt(rafts.size())).getDirection());
    }
  }

  /**
   * Do step 3 of the actual step algorithm. Set particle move direction
   * according to the probability of the bound state.
   * 
   * @param newState
   *          The new state to write
   * @param driftDir
   *          The drift direction
   * @param r
   *          The raft whose associated particles drift
   */
  private void scheduleDriftMove(MembraneState newState,
      Directions driftDir, Raft r) {
    // only applied to particles of state 'DRIFT'
    if (newState.containsParticles() == false)
      return;

    List<MembraneProtein> particles = newState.getParticles();
    for (MembraneProtein p : particles) {
      if (p.getRaft() == null)
        System.err
            .println("Heavy Exception! Tried to drift protein but protein is not raft associated");
      if (p.getRaft().equals(r))
        p.setDriftDir(driftDir);
    }
  }

  /**
   * Do step 3 of the actual step algorithm. Set particle move directions
   * according to the probabilities of the random walk
   * 
   * @param newState
   *          The new state to write
   * @param neighborStates
   *          The current neighbor states
   * @param rand
   *          The random generator to be used
   */
  private void scheduleMove(MembraneState newState,
      INeighborStates<MembraneState> neighborStates, IRandom rand) {
    List<MembraneProtein> particles = newState.getParticles();
    List<Directions> dirs = newState.getParticleDirections();

    // Schedule movement for each particle
    for (MembraneProtein p : particles) {
      // A particle already moving keeps its direction. A still particle gets a new one only if
      // isMovable allows it.
      if (p.getDirection() != Directions.STAY
          || !p.isMovable(rand, newState.isInRaft())) {
        continue;
      }
      Directions dir = getNewDirection(dirs, neighborStates);
      p.setDirection(dir);
      // Added to the list so later particles in this cell never pick the same direction.
      dirs.add(dir);
    }
  }

  /**
   * Do step 4 of the actual step algorithm. Perform particle movement according
   * to the previously set movement directions
   * 
   * @param newState
   *          The new state to write
   * @param refState
   *          The reference state to read
   * @param neighborStates
   *          The current neighbor states
   */
  private void performParticleMove(MembraneState newState,
      MembraneState refState, INeighborStates<MembraneState> neighborStates) {
    // Get approaching neighbors
    List<MembraneProtein> approachingNeighbors = getApproachingNeighbors(neighborStates);
    handleParticleApproach(refState, newState, approachingNeighbors,
        neighborStates);

    // Update raft information
    updateRaftInformation(newState.getParticles(), newState.getRafts());
    // Update static state
    int numP = newState.getParticles().size();

    // 0 particles means free, 1 means occupied and 2 or more means collision.
    switch (numP) {
    case 0:
      newState
      .setStaticStateParticle(MembraneState.StaticState.FREE);
      break;
    case 1:
      newState
      .setStaticStateParticle(MembraneState.StaticState.OCCUPIED);
      break;
    default:
      newState
      .setStaticStateParticle(MembraneState.StaticState.COLLISION);
      break;
    }
  }

  private void performDriftMove(MembraneState newState, MembraneState refState,
      INeighborStates<MembraneState> neighborStates) {
    // Get approaching neighbors
    List<MembraneProtein> approachingNeighbors = getApproachingNeighbors(neighborStates);
    handleParticleDriftApproach(refState, newState, approachingNeighbors,
        neighborStates);

    // Update raft information
    updateRaftInformation(newState.getParticles(), newState.getRafts());
    // Update static state
    int numP = newState.getParticles().size();

    switch (numP) {
    case 0:
      newState
      .setStaticStateParticle(MembraneState.StaticState.FREE);
      break;
    case 1:
      newState
      .setStaticStateParticle(MembraneState.StaticState.OCCUPIED);
      break;
    default:
      newState
      .setStaticStateParticle(MembraneState.StaticState.COLLISION);
      break;
    }
  }

  /**
   * Retrieve whether a collision will occur for the given object list.
   * 
   * @param particles
   *          The objects
   * @param neighborStates
   *          Map of neighbor objects
   * @return True if a collision would occur
   */
  private boolean isParticleCollision(List<MembraneProtein> particles,
      INeighborStates<MembraneState> neighborStates) {
    List<Directions> targetDirs = null;
    MembraneState targetNeighbor;
    for (MembraneProtein p : particles) {
      // A staying particle moves nowhere, so it cannot collide.
      if (p.getDirection() == Directions.STAY)
        continue;
      targetNeighbor = neighborStates.getState(p.getDirection().xy());
      // A target cell outside the returned neighborhood counts as blocked.
      if (targetNeighbor == null)
        return true;
      targetDirs = targetNeighbor.getParticleDirections();
      if (targetDirs != null) {
        // Blocked if the target holds a staying particle or one heading back into this cell.
        if (targetDirs.contains(Directions.STAY)
            || targetDirs.contains(p.getDirection().opposite()))
          return true;
      }
    }
    return false;
  }

  /**
   * Retrieve whether a raft collision will occur for the given object list.
   * 
   * @param raft
   *          The raft
   * @param neighborStates
   *          Map of neighbor objects
   * @return True if a collision would occur
   */
  private boolean isRaftCollision(Raft raft,
      INeighborStates<MembraneState> neighborStates) {
    MembraneState targetNeighbor;
    targetNeighbor = neighborStates.getState(raft.getDirection().xy());
    // A missing target cell counts as a collision.
    if (targetNeighbor == null)
      return true;
    for (Raft targetRaft : targetNeighbor.getRafts()) {
      if (targetRaft.equals(raft))
        continue;
      else if (targetRaft.getDirection() == raft.getDirection().opposite())
        return true;
    }
    return false;
  }

  /**
   * Retrieve all neighboring objects that approach the reference object
   * 
   * @return The list of approaching objects
   */
  private List<Raft> getApproachingRafts(
      INeighborStates<MembraneState> neighborStates) {
    List<Raft> list = new ArrayList<Raft>();
    for (Directions dir : MembraneState.Directions.values()) {
      MembraneState neighbor = neighborStates.getState(dir.xy());
      if (neighbor != null) {
        for (Raft r1 : neighbor.getRafts()) {
          // Only rafts heading into this cell are taken, and not those stopped by a direct
          // collision.
          if (r1 != null && r1.getDirection() == dir.opposite()
              && r1.isDirectCollisionChecked() == false) {
            list.add(r1);
          }
        }
      }
    }
    return list;
  }

  /**
   * Retrieve all neighboring objects that approach the reference object
   * 
   * @return The list of approaching objects
   */
  private List<MembraneProtein> getApproachingNeighbors(
      INeighborStates<MembraneState> neighborStates) {
    List<MembraneProtein> list = new ArrayList<MembraneProtein>();
    for (Directions dir : MembraneState.Directions.values()) {
      MembraneState neighbor = neighborStates.getState(dir.xy());
      if (neighbor != null) {
        for (MembraneProtein p : neighbor.getParticles()) {
          // A neighbor's particle approaches when it moves in the direction that points back at
          // this cell.
          if (p.getDirection() == dir.opposite())
            list.add(p);
        }
      }
    }
    return list;
  }

  /**
   * Handle the approach of the given collection of raft, including the
   * registration of collisions. The final positions are stored in newState
   * 
   * @param refState
   *          State of the reference object at the time step start, i.e. the
   *          central object
   * @param newState
   *          New state of the reference object, in which final positions are to
   *          be stored
   * @param approachingRafts
   *          Rafts that approach the reference object at the current time
   *          step
   */
  private void handleRaftApproach(MembraneState refState,
      MembraneState newState, List<Raft> approachingRafts,
      INeighborStates<MembraneState> neighborStates) {
    // Raft contents are rebuilt. Staying rafts remain, moving rafts leave, and incoming rafts
    // arrive. Reset is applied to the clones, never to the rafts held by refState or a neighbor.
    newState.clearRafts();

    // Get previous rafts, i.e. fixed rafts copied to the new state
    List<Raft> rafts = refState.getRafts();
    if (rafts.size() > 0) {
      for (Raft r : refState.getRafts()) {
        if (r.getDirection() == Directions.STAY) {
          Raft newRaft = r.clone();
          newRaft.reset();
          newState.addRaft(newRaft);
        }
      }
    }
    // Add approaching rafts.
    for (Raft r : approachingRafts) {
      Raft newRaft = r.clone();
      newRaft.reset();
      newState.addRaft(newRaft);
    }

    // Two or more rafts in one cell form a collision field. Each raft records colDir, which
    // scheduleRaftMove reverses in the next cycle.
    if (newState.getRafts().size() > 1) {
      // Set z collision
      for (Raft r : newState.getRafts()) {
        r.setCollisionFieldChecked(true);
        // Init in 'STAY' case.
        if (r.getColDir() != null)
          r.setColDir(r.getColDir());
        else
          r.setColDir(r.getDirection());
      }
    } else
      for (Raft r : newState.getRafts()) {
        // A single raft is not in a collision, so its collision direction is cleared.
        r.setColDir(null);
      }
  }

  private void handleNoRaftApproach(MembraneState refState,
      MembraneState newState) {
    List<Raft> rafts = newState.getRafts();
    switch (rafts.size()) {
    case 0:
      break;
    default:
      newState.clearRafts();
      for (Raft r : refState.getRafts()) {
        if (r.getDirection() == Directions.STAY) {
          Raft newRaft = r.clone();
          newRaft.reset();
          newState.addRaft(newRaft);
        }
      }
      if (newState.getRafts().size() > 1)
        // Set z collision
        for (Raft r : newState.getRafts()) {
          r.setCollisionFieldChecked(true);
          r.setColDir(r.getDirection());
        }
      break;
    }
  }

  private void handleSingleRaftApproach(MembraneState refState,
      MembraneState newState, List<Raft> approachingRafts) {
    // Get previous rafts, i.e. fixed rafts copied to the new state
    List<Raft> refStateRafts = refState.getRafts();
    Raft newRaft;
    switch (refStateRafts.size()) {
    case 0:
      newRaft = approachingRafts.get(0).clone();
      newRaft.reset();
      newState.addRaft(newRaft);
      break;
    case 1:
      Raft refStateRaft = refStateRafts.get(0);
      newState.clearRafts();

      if (refStateRaft.getDirection() == Directions.STAY) {
        newRaft = refStateRaft.clone();
        newRaft.reset();
        newState.addRaft(newRaft);
      }
      newRaft = approachingRafts.get(0).clone();
      newRaft.reset();
      newState.addRaft(newRaft);
      if (newState.getRafts().size() > 1)
        // Set z collision
        for (Raft r : newState.getRafts()) {
          r.setCollisionFieldChecked(true);
          r.setColDir(r.getDirection());
        }
      break;
    default:
      newState.clearRafts();
      // Fixed rafts
      for (Raft r : refStateRafts) {
        if (r.getDirection() == Directions.STAY) {
          newRaft = r.clone();
          newRaft.reset();
          newState.addRaft(newRaft);
        }
      }
      // Approaching raft.
      newRaft = approachingRafts.get(0).clone();
      newRaft.reset();
      newState.addRaft(newRaft);
      if (newState.getRafts().size() > 1)
        // Set z collision
        for (Raft r : newState.getRafts()) {
          r.setCollisionFieldChecked(true);
          r.setColDir(r.getDirection());
        }
      break;
    }
  }

  private void handleMultiRaftApproach(MembraneState refState,
      MembraneState newState, List<Raft> approachingRafts) {
    // Get previous rafts, i.e. fixed rafts copied to the new state
    List<Raft> refStateRafts = refState.getRafts();
    Raft newRaft;
    switch (refStateRafts.size()) {
    case 0:
      for (Raft r : approachingRafts) {
        {
          newRaft = r.clone();
          newRaft.reset();
          newRaft.setCollisionFieldChecked(true);
          newRaft.setColDir(newRaft.getDirection());
          newState.addRaft(newRaft);
        }
      }
      break;
    default:
      newState.clearRafts();

      // Add remaining fixed rafts
      for (Raft r : refStateRafts) {
        if (r.getDirection() == Directions.STAY) {
          newRaft = r.clone();
          newRaft.reset();
          newRaft.setCollisionFieldChecked(true);
          newRaft.setColDir(newRaft.getDirection());
          newState.addRaft(newRaft);
        }
      }
      // Add approaching rafts
      List<Directions> colDirs = new ArrayList<Directions>();
      for (Raft r : approachingRafts) {
        newRaft = r.clone();
        newRaft.reset();
        newRaft.setCollisionFieldChecked(true);
        newRaft.setColDir(newRaft.getDirection());
        colDirs.add(newRaft.getDirection());
        newState.addRaft(newRaft);
      }
    // When exactly two rafts arrive and not head-on, the first two rafts in newState get opposite
    // collision directions. Fixed rafts are added first, so they take those indices when present.
    if (colDirs.size() == 2) {
      Directions dir1 = colDirs.get(0);
      Directions dir2 = colDirs.get(1);
      if (dir1 != dir2.opposite()) {
        newState.getRaft(0).setColDir(dir1);
        newState.getRaft(1).setColDir(dir1.opposite());
      }
    }
      break;
    }
  }

  /**
   * Handle the approach of the given collection of neighbors, including the
   * registration of collisions. The final positions are stored in newState
   * 
   * @param refState
   *          State of the reference object at the time step start, i.e. the
   *          central object
   * @param newState
   *          New state of the reference object, in which final positions are to
   *          be stored
   * @param approachingNeighbors
   *          Neighbors that approach the reference object at the current time
   *          step
   */
  private void handleParticleApproach(MembraneState refState,
      MembraneState newState, List<MembraneProtein> approachingNeighbors,
      INeighborStates<MembraneState> neighborStates) {
    // Clear new state particle lists
    newState.clearParticles();

    int stayParticles = 0;
    int approachParticles = 0;
    List<MembraneProtein> particles = refState.getParticles();
    List<Directions> colDirs = getCollisionDirections(refState,
        approachingNeighbors);
    // Copy staying particles to new state
    if (particles.size() > 0) {
      // STAY is added so particles that were not moving are kept along with those blocked head-on.
      colDirs.add(Directions.STAY);
      stayParticles = copyStayParticles(newState, particles, colDirs);
    }
    if (approachingNeighbors.size() == 0)
      return;
    // Handle approaching particles.
    // First case: Simply add particle, no collision
    if (!newState.containsParticles() && approachingNeighbors.size() == 1)
      approachParticles = copyParticles(newState, approachingNeighbors);
    // Second case: Add all particles, flip directions, simulate collision
    else {
      List<Directions> moveDirs = newState.getParticleDirections();
      if (moveDirs == null)
        moveDirs = new ArrayList<Directions>();
      approachParticles = copyCollisionFieldParticles(newState,
          approachingNeighbors, colDirs, moveDirs, neighborStates);
    }
    // Create collision
    registerCollisionField(newState, approachParticles, stayParticles);
  }

  private void handleParticleDriftApproach(MembraneState refState,
      MembraneState newState, List<MembraneProtein> approachingNeighbors,
      INeighborStates<MembraneState> neighborStates) {
    // Clear new state particle lists
    newState.clearParticles();
    int stayParticles = 0;
    int approachParticles = 0;
    List<MembraneProtein> particles = refState.getParticles();
    // Only particles whose direction is STAY stay. Incoming drifting particles are added without
    // collision counting and keep their direction.
    ArrayList<Directions> colDirs = new ArrayList<Directions>();
    // Copy staying particles to new state
    if (particles.size() > 0) {
      colDirs.add(Directions.STAY);
      stayParticles = copyStayParticles(newState, particles, colDirs);
    }
    if (approachingNeighbors.size() == 0)
      return;
    approachParticles = copyDriftParticles(newState, approachingNeighbors);
  }

  /**
   * Retrieve a new random move direction for a particle that is not yet
   * scheduled and leads to an existing neighbor, or 'STAY' if there is none.
   * 
   * @param directions
   *          Already scheduled object directions
   * @param neighborStates
   *          Map of neighbor objects
   */
  private Directions getNewDirection(List<Directions> directions,
      INeighborStates<MembraneState> neighborStates) {
    Directions[] dirs = Directions.values();

    ArrayList<Directions> dirPool = new ArrayList<Directions>();
    // With a null list, any direction may be returned, including STAY and directions to missing
    // neighbors.
    if (directions == null)
      return dirs[rand.nextInt(dirs.length)];
    for (Directions dir : dirs) {
      // Reference object will not be used.
      if (dir == Directions.STAY) {
        continue;
      }
      if (neighborStates.getState(dir.xy()) == null) {
        continue;
      }
      if (directions.contains(dir)) {
        continue;
      }
      dirPool.add(dir);
    }
    // STAY when every existing neighbor direction is already taken.
    if (dirPool.size() == 0)
      return Directions.STAY;
    int randNum = rand.nextInt(dirPool.size());
    return dirPool.get(randNum);
  }

  /**
   * Retrieve the opposite direction of the ones found in directions for the
   * given objects. If the opposite direction is already found, a random other
   * direction will be set.
   * 
   * @param directions
   *          Already scheduled object directions
   * @param neighborStates
   *          Map of neighbor objects
   */
  private Directions getNewOppositeDirection(List<Directions> directions,
      INeighborStates<MembraneState> neighborStates) {
    Directions dir;
    ArrayList<Directions> dirs = new ArrayList<Directions>();
    if (directions == null)
      return getNewDirection(directions, neighborStates);
    dirs.addAll(directions);
    ArrayList<Directions> dirPool = new ArrayList<Directions>();
    // Candidates are the opposites of the reserved directions, for example the opposite of UP when
    // UP is reserved. A candidate is dropped if it is STAY, reserved itself, or leads to a missing
    // neighbor; if none remain, a random free direction is used.
    for (Directions dirOrigin : dirs) {
      // Use opposite direction
      dir = dirOrigin.opposite();
      // Reference object will not be used.
      if (dir == Directions.STAY) {
        continue;
      }
      if (neighborStates.getState(dir.xy()) == null) {
        continue;
      }
      if (directions.contains(dir)) {
        continue;
      }
      dirPool.add(dir);
    }
    if (dirPool.size() == 0)
      return getNewDirection(directions, neighborStates);
    else {
      int randNum = rand.nextInt(dirPool.size());
      return dirPool.get(randNum);
    }
  }

  /**
   * Spread the given direction and modifier to all connected cells that hold
   * the given raft and have not yet been switched.
   * 
   * @param r
   *          The reference raft
   * @param direction
   *          The new direction
   * @param neighborStates
   *          Map of neighbor objects
   * @param modifier
   *          The modifier to set
   * @param offset
   *          Unused offset
   */
  private void spreadRaftDirections(Raft r, Directions direction,
      INeighborStates<MembraneState> neighborStates, Modifier modifier,
      int[] offset) {
    int[] coordinates, newCoordinates;
    // The raft's switch flag marks which copies have been stamped this round. Only copies whose
    // switch still equals r's value at entry are updated, and each is toggled once, so a cell
    // queued twice changes nothing on its second visit and the walk ends.
    boolean refSwitch = !r.getSwitch();
    ArrayList<int[]> list = new ArrayList<int[]>();
    // The walk starts at offset {0, 0}, this cell, and spreads through connected cells that hold
    // an equal raft. It only reaches cells that neighborStates can return.
    list.add(new int[2]);
    while (!list.isEmpty()) {
      coordinates = list.remove(0);
      MembraneState state = neighborStates.getState(coordinates);
      for (Raft stateRaft : state.getRafts()) {
        // Each matching copy gets the same direction and modifier, so all cells of one raft move
        // the same way.
        if (stateRaft.equals(r) && stateRaft.getSwitch() != refSwitch) {
          stateRaft.setDirection(direction);
          stateRaft.toggleSwitch();
          stateRaft.setModifier(modifier);

          Directions[] allDirs = Directions.values();
          for (Directions dir : allDirs) {
            if (dir == Directions.STAY)
              continue;
            newCoordinates = new int[] { dir.x() + coordinates[0],
                dir.y() + coordinates[1] };
            MembraneState neighbor = neighborStates.getState(newCoordinates);
            if (neighbor != null)
              for (Raft r1 : neighbor.getRafts()) {
                if (r1.equals(r) && r1.getSwitch() != refSwitch) {
                  list.add(newCoordinates);
                  break;
                }
              }
          }
        }
      }
    }
  }

  private int copyParticles(MembraneState newState,
      List<MembraneProtein> approachingNeighbors) {
    int num = 0;
    for (MembraneProtein p : approachingNeighbors) {
      MembraneProtein pNew = p.clone();
      pNew.setDirection(Directions.STAY);
      newState.addParticle(pNew);
      num = num + 1;
    }
    return num;
  }

  private int copyStayParticles(MembraneState newState,
      List<MembraneProtein> particles, List<Directions> colDir) {
    int num = 0;
    for (MembraneProtein p : particles) {
      if (colDir.contains(p.getDirection())) {
        MembraneProtein pNew = p.clone();
        // A lone particle is stopped. With several particles, the kept ones retain their
        // direction.
        if (particles.size() == 1)
          pNew.setDirection(Directions.STAY);
        newState.addParticle(pNew);
        num = num + 1;
      }
    }
    return num;
  }

  private int copyDriftParticles(MembraneState newState,
      List<MembraneProtein> approachingNeighbors) {
    int num = 0;
    for (MembraneProtein p : approachingNeighbors) {
      MembraneProtein pNew = p.clone();
      newState.addParticle(pNew);
      num = num + 1;
    }
    return num;
  }

  private int copyCollisionFieldParticles(MembraneState newState,
      List<MembraneProtein> approachingNeighbors,
      List<Directions> collisionDirections, List<Directions> moveDirections,
      INeighborStates<MembraneState> neighborStates) {
    int num = 0;
    for (MembraneProtein p : approachingNeighbors) {
      // An incoming particle whose opposite direction is in the collision list meets a local
      // particle head-on. The incoming one is not added and the local one was kept by
      // copyStayParticles, so both stay in their own cells.
      if (collisionDirections.isEmpty()
          || !collisionDirections.contains(p.getDirection().opposite())) {
        MembraneProtein pNew = p.clone();
        Directions pDir = p.getDirection(), newDir;
        // Reverse move direction if necessary
        if (moveDirections.contains(pDir.opposite()))
          newDir = getNewDirection(moveDirections, neighborStates);
        else
          newDir = pDir.opposite();
        pNew.setDirection(newDir);
        // Add new move direction
        moveDirections.add(newDir);
        newState.addParticle(pNew);
        num = num + 1;
      }
    }
    return num;
  }

  private void setParticleDrift(MembraneState newState, boolean value) {
    if (newState.containsParticles() == false)
      return;
    List<MembraneProtein> particles = newState.getParticles();
    for (MembraneProtein p : particles) {
      // A null drift direction always becomes STAY, even when cancelling; only a direction that is
      // already set is cleared to null.
      if (p.getDriftDir() == null)
        p.setDriftDir(Directions.STAY);
      // Reset drift direction if drift canceled
      else if (value == false)
        p.setDriftDir(null);
      p.setDrifting(value);
    }
  }

  /**
   * Calculate all directions in which a collision should occur, for example the
   * 'down'-direction in a case where objects approach from 'UP' and 'DOWN'.
   * 
   * @param refState
   *          Reference state
   * @param approachingNeighbors
   *          The approaching neighbors
   */
  private List<Directions> getCollisionDirections(MembraneState refState,
      List<? extends MembraneObject> approachingNeighbors) {
    ArrayList<Directions> colDirs = new ArrayList<Directions>();
    if (approachingNeighbors.isEmpty())
      return colDirs;
    List<Directions> dirs;
    // Particle case.
    if (approachingNeighbors.get(0) instanceof MembraneProtein) {
      // The type of the first element decides which direction list is compared, so the list is
      // taken to hold one kind of object.
      dirs = refState.getParticleDirections();
    }
    // Raft case.
    else if (approachingNeighbors.get(0) instanceof Raft) {
      dirs = refState.getRaftDirections();
    } else
      return colDirs;

    if (dirs == null)
      return colDirs;
    for (MembraneObject neighbor : approachingNeighbors) {
      Directions neighborDir = neighbor.getDirection();
      // The collision list records the direction of a local object moving toward an approaching
      // neighbor, that is, a head-on pair.
      if (neighborDir != null && dirs.contains(neighborDir.opposite()))
        colDirs.add(neighborDir.opposite());
    }
    return colDirs;
  }

  private boolean checkForDirectCollision(List<MembraneProtein> particles,
      List<MembraneProtein> neighbors) {
    Directions dir;
    for (MembraneObject p : particles) {
      dir = p.getDirection();
      if (dir == Directions.STAY)
        continue;
      for (MembraneObject neighbor : neighbors) {
        // True if a moving particle here and one in the given list move in opposite directions.
        if (neighbor.getDirection() == dir.opposite())
          return true;
      }
    }
    return false;
  }

  private void updateRaftInformation(List<MembraneProtein> particles,
      List<Raft> rafts) {
    for (MembraneProtein p : particles) {
      // With no rafts, particles lose their raft link.
      if (rafts.isEmpty())
        p.setRaft(null);
      else if (p.getRaft() != null && rafts.contains(p.getRaft())) {
        // The link is pointed at the equal raft in this list, so particles refer to the current
        // state's raft objects. A particle without a matching raft is assigned a random one.
        int raftInd = rafts.indexOf(p.getRaft());
        p.setRaft(rafts.get(raftInd));
      } else
        p.setRaft(rafts.get(rand.nextInt(rafts.size())));
    }
  }

  private void placeDirections(MembraneState newState) {
    int[] mypos = getCoordinates();

    // TGFbR specific.
    if (mypos[0] == 0 && mypos[1] == 1) {
      for (MembraneProtein p : newState.getParticles())
        p.setDirection(Directions.RIGHT);
      return;
    }

    // Other start cells set one shared particle direction by their grid position.
    if (mypos[0] == 1 && mypos[1] == 0)
      newState.setParticleDirection(Directions.DOWN);

    else if (mypos[0] == 1 && mypos[1] == 2)
      newState.setParticleDirection(Directions.UP);

    else if (mypos[0] == 2 && mypos[1] == 1)
      newState.setParticleDirection(Directions.LEFT);

    else if (mypos[0] == 1 && mypos[1] == 1)
      newState.setParticleDirection(Directions.LEFT);
  }

  private void placeRaftDirections(MembraneState newState,
      INeighborStates<MembraneState> neighborStates) {
    int[] mypos = getCoordinates();
    // Start directions for the first raft by grid position, spread across the whole raft.
    if (mypos[0] == 1 && mypos[1] == 1)
      spreadRaftDirections(newState.getRaft(0), Directions.DOWN,
          neighborStates, Raft.Modifier.FIX_DIRECTION, new int[2]);

    else if (mypos[0] == 0 && mypos[1] == 2)
      spreadRaftDirections(newState.getRaft(0), Directions.RIGHT,
          neighborStates, Raft.Modifier.FIX_DIRECTION, new int[2]);
    else if (mypos[0] == 4 && mypos[1] == 1)
      spreadRaftDirections(newState.getRaft(0), Directions.LEFT,
          neighborStates, Raft.Modifier.FIX_DIRECTION, new int[2]);
  }

  public void checkNumbers(INeighborStates<MembraneState> neighborStates,
      int proofNumRafts, int proofNumProts) {
    int numRaft = 0, numProt = 0;
    int i = 0, j = 0;
    MembraneState ms;
    switch (i) {
    case 0: {
      for (i = 0; i < 5; i++) {
        for (j = 0; j < 5; j++) {
          ms = neighborStates.getState(new int[] { i, j });
          numProt += ms.getParticles().size();
          System.out.println(numProt);
        }
      }
    }
    default:
      break;
    }
  }

  private void registerDirectCollision(MembraneState newState, int num) {
    newState.addCollision(num);
  }

  /**
   * Increase the total number of collisions by the number based on the given
   * particle counts
   * 
   * @param newState
   *          The state to register the collisions in
   * @param approachingParticles
   *          Number of incoming particles
   * @param stayParticles
   *          Number of staying particles
   */
  private void registerCollisionField(MembraneState newState,
      int approachingParticles, int stayParticles) {
    int n = approachingParticles; // Number of incoming particles.
    int m = stayParticles; // Number of staying particles.
    // Each pair of incoming particles counts once, and each incoming particle meets each staying
    // one. Example: n = 3 incoming and m = 2 staying give 3 * 2 / 2 + 3 * 2 = 9 collisions; a
    // single incoming particle into an empty cell gives 0.
    int num = ((n * (n - 1)) / 2) + (n * m);
    newState.addCollision(num);
  }

  private void registerAssociation(MembraneState newState, int num) {
    newState.addAssociation(num);
  }

  private void registerBinding(MembraneState newState,
      List<MembraneProtein> memProts, double bindProb) {
    for (MembraneProtein prot : memProts)
      newState.registerCytBinding(prot, bindProb);
  }

  private void checkAssociation(MembraneState newState,
      double dissociationRate, double associationRate, IRandom rand) {
    // One random draw per cycle. A present cytoplasmic particle may leave with the dissociation
    // rate; an absent one may appear with the association rate.
    if (newState.isCytParticlePresent()) {
      if (rand.nextDouble() < dissociationRate)
        newState.removeCytParticle();
    } else if (rand.nextDouble() < associationRate) {
      newState.addCytParticle();
    }
  }
}
