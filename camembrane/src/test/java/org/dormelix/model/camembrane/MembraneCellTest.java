/*
 * Runs single grid steps from a chosen phase to check the cell rules. It covers particle moves and
 * collisions in END_PARTICLEMOVE, raft direction stamps in START_RAFTMOVE, raft stops in
 * CHECK_RAFTCOLLISION, and MembraneLauncher's two raft builders. The helpers build an initialised
 * grid with every cell in one phase, read a cell's state, and drop in a protein with a given id
 * and direction.
 */
package org.dormelix.model.camembrane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.model.camembrane.MembraneState.Directions;
import org.dormelix.model.camembrane.MembraneState.States;
import org.dormelix.model.camembrane.experiment.MembraneLauncher;
import org.dormelix.model.camembrane.experiment.MembraneLauncherTest;
import org.junit.jupiter.api.Test;

class MembraneCellTest {

  /**
   * Every cell starts in the given phase, so the step under test begins from that phase
   * everywhere.
   */
  private static MembraneGrid grid(int width, int height, States status) {
    MembraneGrid grid = new MembraneGrid("test", width, height, 0, 1, 1);
    grid.init();
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        state(grid, x, y).setStatus(status);
      }
    }
    return grid;
  }

  private static MembraneState state(MembraneGrid grid, int x, int y) {
    return grid.getCell(new int[] { x, y }).getState();
  }

  private static void put(MembraneGrid grid, int x, int y, int id, Directions dir) {
    // Diffusion 1.0 inside and outside rafts; the id is also the hash code, which the head-on case
    // reads to tell the two proteins apart.
    MembraneProtein p = new MembraneProtein("p", id, 1.0);
    p.setDirection(dir);
    state(grid, x, y).addParticle(p);
  }

  @Test
  void particleMovesFollowTheCollisionRules() {
    // a lone particle moving into a free cell arrives there and stops
    MembraneGrid grid = grid(5, 5, States.END_PARTICLEMOVE);
    put(grid, 2, 2, 1, Directions.RIGHT);
    grid.step();
    assertTrue(state(grid, 2, 2).getParticles().isEmpty());
    // getParticleDirections returns null for an empty cell, so matching a one-item list also shows
    // that exactly one particle arrived.
    assertEquals(List.of(Directions.STAY), state(grid, 3, 2).getParticleDirections());
    assertEquals(MembraneState.StaticState.OCCUPIED, state(grid, 3, 2).getStaticStateParticle());

    // two particles moving head-on stay where they were
    grid = grid(5, 5, States.END_PARTICLEMOVE);
    put(grid, 1, 2, 1, Directions.RIGHT);
    put(grid, 2, 2, 2, Directions.LEFT);
    grid.step();
    assertEquals(1, state(grid, 1, 2).getParticles().get(0).hashCode());
    assertEquals(2, state(grid, 2, 2).getParticles().get(0).hashCode());
    // Index 1 of countProteins is the total, so a count of 2 shows the collision neither lost nor
    // doubled a particle.
    assertEquals(2, grid.countProteins()[1]);
  }

  @Test
  void aRaftsDirectionStampReachesAllOfItsCells() {
    MembraneGrid grid = grid(7, 7, States.START_RAFTMOVE);
    // A plus shape around (3, 3) with (3, 1) added; every cell gets a raft of id 0, and rafts are
    // equal by id, so they form one raft.
    int[][] plus = { { 3, 3 }, { 2, 3 }, { 4, 3 }, { 3, 2 }, { 3, 4 }, { 3, 1 } };
    for (int[] c : plus) {
      // diffusion 1: the raft always draws a move
      state(grid, c[0], c[1]).addRaft(new Raft("r", 0, 1.0));
    }
    grid.step();
    Set<Directions> stamped = new HashSet<>();
    for (int[] c : plus) {
      Raft raft = state(grid, c[0], c[1]).getRaft(0);
      assertTrue(raft.isDirectionChecked());
      stamped.add(raft.getDirection());
    }
    // A single direction across all six cells shows that every copy got the same stamp.
    assertEquals(1, stamped.size());
    assertNotEquals(Directions.STAY, stamped.iterator().next());
  }

  @Test
  void onlyAParticleMovingIntoABlockedCellStopsItsRaft() {
    // a raft moving right over a particle that stays keeps moving
    MembraneGrid grid = grid(5, 5, States.CHECK_RAFTCOLLISION);
    Raft raft = new Raft("r", 0, 1.0);
    raft.setDirection(Directions.RIGHT);
    state(grid, 2, 2).addRaft(raft);
    put(grid, 2, 2, 1, Directions.STAY);
    grid.step();
    assertEquals(Directions.RIGHT, state(grid, 2, 2).getRaft(0).getDirection());

    // a particle heading into a cell with a staying particle stops it
    grid = grid(5, 5, States.CHECK_RAFTCOLLISION);
    raft = new Raft("r", 0, 1.0);
    raft.setDirection(Directions.RIGHT);
    state(grid, 2, 2).addRaft(raft);
    put(grid, 2, 2, 1, Directions.UP);
    // UP is (0, -1), so (2, 1) is the cell the particle at (2, 2) is heading into.
    put(grid, 2, 1, 2, Directions.STAY);
    grid.step();
    assertEquals(Directions.STAY, state(grid, 2, 2).getRaft(0).getDirection());
    // isDirectCollisionChecked is true only for the modifier FIX_DIRECTCOLLISION, so the stop came
    // from the direct-collision path.
    assertTrue(state(grid, 2, 2).getRaft(0).isDirectCollisionChecked());
  }

  @Test
  void raftBuildersLayTheExpectedRafts() {
    // 40 x 30 at 0.25 is 300 raft cells: discs of radius 3 have 29 cells, so 10 rafts
    MembraneGrid grid = grid(40, 30, States.START_RAFTMOVE);
    MembraneLauncher.initRaftMembrane_old(grid, 7, 0.25, new org.dormelix.core.math.random
        .generators.mersennetwister.MersenneTwister(7));
    assertEquals(10, MembraneLauncherTest.raftCells(grid).size());
    for (Set<String> cells : MembraneLauncherTest.raftCells(grid).values()) {
      assertEquals(29, cells.size());
    }

    // a raft grown at (0, 0) crosses the upper edge to the last row, its straight neighbour
    grid = grid(4, 4, States.START_RAFTMOVE);
    // Both draws always return 0, so the raft starts at (0, 0) and every random choice takes its
    // lowest value.
    IRandom origin = new IRandom() {
      @Override
      public int nextInt(int n) {
        return 0;
      }

      @Override
      public double nextDouble() {
        return 0;
      }
    };
    MembraneLauncher.initRaftMembrane(grid, 2, 0.2, false, origin);
    // raftCells keys by raft id, here 0, and writes cells as "x,y"; on a grid 4 high, UP from (0,
    // 0) wraps to y 3.
    assertEquals(Set.of("0,0", "0,3", "0,1"), MembraneLauncherTest.raftCells(grid).get(0));
  }
}
