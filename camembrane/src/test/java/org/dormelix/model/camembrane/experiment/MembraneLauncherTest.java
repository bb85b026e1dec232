/*
 * Sets up the launcher's grid without a window, lays rafts and 25 proteins, runs 120 steps and
 * checks the result. After the run each raft keeps its id and its 29 cells yet has moved,
 * countProteins agrees with a count over raft cells, and the observer has written a single final
 * row. raftCells is shared with MembraneCellTest and maps each raft id to the cells holding a copy
 * of it.
 */
package org.dormelix.model.camembrane.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dormelix.SimSystem;
import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.core.observe.Mediator;
import org.dormelix.model.camembrane.MembraneGrid;
import org.dormelix.model.camembrane.Raft;
import org.dormelix.model.camembrane.observe.MembraneGrid2DObserver;
import org.junit.jupiter.api.Test;

/**
 * The launcher's job as its main joins it, without the window, on a 40 x 30 grid for 120 steps.
 */
public class MembraneLauncherTest {

  /** Raft id to the set of its cells, as "x,y". */
  public static Map<Integer, Set<String>> raftCells(MembraneGrid grid) {
    Map<Integer, Set<String>> cells = new HashMap<>();
    for (int x = 0; x < grid.getWidth(); x++) {
      for (int y = 0; y < grid.getHeight(); y++) {
        for (Raft raft : grid.getCell(new int[] { x, y }).getState().getRafts()) {
          // A raft's hashCode is its id, so the copies of one raft in different cells collect in
          // one set.
          cells.computeIfAbsent(raft.hashCode(), id -> new HashSet<>()).add(x + "," + y);
        }
      }
    }
    return cells;
  }

  @Test
  void proteinsAreKeptAndRaftsMoveWithAllTheirCells() throws Exception {
    Path file = Files.createTempFile("membrane", ".csv");
    MembraneLauncher launcher = new MembraneLauncher();
    launcher.stdParseArgs(new String[] { "-width", "40", "-height", "30" });
    MembraneGrid grid = new MembraneGrid("membraneGrid", launcher.getWidth(),
        launcher.getHeight(), 0.0, 1.0, 1.0);
    // The observer writes its row once the run time reaches 120, the same value as the stop time,
    // and only once, so the fresh file ends with one line.
    MembraneGrid2DObserver obs = new MembraneGrid2DObserver(grid, 120, file.toString());
    grid.getState().setMediator(new Mediator());
    grid.getState().registerObserver(obs);
    grid.init();
    launcher.setStopTime(120);
    launcher.createSimulation(grid);
    // The task comes from createSimulation, so this must follow it; while sim is null, update
    // never writes.
    obs.setSim(launcher.getComputationTask());

    IRandom rand = SimSystem.getRNGGenerator().getNextRNG();
    MembraneLauncher.setCollisionReflection(grid, true);
    MembraneLauncher.initRaftMembrane_old(grid, 7, 0.25, rand);
    MembraneLauncher.initProteinMembrane(grid, 25, 1.0, 0.01, rand);
    Map<Integer, Set<String>> before = raftCells(grid);
    assertEquals(25, grid.countProteins()[1]);

    launcher.executeModel();

    assertEquals(120, launcher.getComputationTask().getTime());
    Map<Integer, Set<String>> after = raftCells(grid);
    assertEquals(before.keySet(), after.keySet());
    for (Set<String> cells : after.values()) {
      assertEquals(29, cells.size());
    }
    // Unequal maps show that at least one raft changed cells over 120 steps while keeping its
    // size.
    assertNotEquals(before, after);
    Set<String> onRafts = new HashSet<>();
    after.values().forEach(onRafts::addAll);
    int inRafts = 0;
    for (String cell : onRafts) {
      String[] xy = cell.split(",");
      inRafts += grid.getCell(new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) })
          .getState().getParticles().size();
    }
    int[] counts = grid.countProteins();
    // A cell counts as in a raft whenever its raft list is non-empty, so the proteins found on
    // raft cells must equal index 0 of countProteins.
    assertEquals(inRafts, counts[0]);
    assertEquals(25, counts[1]);
    // The file's only row has the form "<in rafts>;<all>" and is written at the last step, so it
    // matches the final counts.
    assertEquals(List.of(inRafts + ";25"), Files.readAllLines(file));
  }
}
