/*
 * Checks convertCores against each of its branches. A null, negative or zero request gives all
 * available processors, a fraction below one takes that share of them, and 3.0 gives 3 cores.
 */
package org.dormelix.cellularautomaton.simulator;

import static org.dormelix.cellularautomaton.simulator.CellularAutomatonProcessorFactory.convertCores;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CellularAutomatonProcessorFactoryTest {

  @Test
  void convertCoresCoversAllItsBranches() {
    int all = Runtime.getRuntime().availableProcessors();
    assertEquals(all, convertCores(null));
    assertEquals(all, convertCores(-1.0));
    assertEquals(all, convertCores(0.0));
    assertEquals(Math.max(1, (int) (0.5 * all)), convertCores(0.5));
    // all / (all + 1) is below one, so the cast gives 0 and the floor of one raises it to a single
    // core.
    assertEquals(1, convertCores(1.0 / (all + 1)));
    assertEquals(3, convertCores(3.0));
  }
}
