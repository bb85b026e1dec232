/*
 * Opens the diffusion demo window and finds its grid and buttons by walking the component tree. It
 * presses Run and waits until mass from the centre cell reaches all four direct neighbours, then
 * presses Stop and waits for Run and Clear to come back. The window is disposed in every case.
 */
package org.dormelix.demo.diffusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.dormelix.gui.visualization.grid.Grid2D;
import org.evralix.tumorstroma.model.Ecm;
import org.junit.jupiter.api.Test;

/**
 * The window's job, as a user runs it: Run, watch the mass spread, Stop. Needs a display.
 */
class DiffusionDemoTest {

  /**
   * A depth-first walk that adds every component of the given type to the list it is handed,
   * including components nested at any depth.
   */
  private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        find((Container) child, type, found);
      }
    }
    return found;
  }

  /**
   * Polls the condition every 20 ms and fails with "timed out" once 20 seconds pass without it
   * holding.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(20);
    }
  }

  private static double mass(Grid2D grid, int x, int y) {
    Object value = grid.getModel().getValueAt(x, y);
    // A cell holding anything other than an Ecm counts as zero mass.
    return value instanceof Ecm ? ((Ecm) value).getConcentration() : 0;
  }

  @Test
  void runSpreadsTheMassAndStopBringsTheControlsBack() throws Exception {
    DiffusionDemo demo = new DiffusionDemo();
    // The window is shown on the event thread, as Swing requires; the clicks below go through that
    // thread too.
    SwingUtilities.invokeAndWait(() -> demo.setVisible(true));
    try {
      Grid2D grid = find(demo.getContentPane(), Grid2D.class, new ArrayList<>()).get(0);
      List<JButton> buttons = find(demo.getContentPane(), JButton.class, new ArrayList<>());
      JButton run = buttons.stream().filter(b -> "Run".equals(b.getText())).findFirst().get();
      JButton clear = buttons.stream().filter(b -> "Clear".equals(b.getText())).findFirst().get();
      // Before Run, the centre cell holds 50 and its left neighbour holds none.
      assertEquals(50.0, mass(grid, 5, 5));
      assertEquals(0.0, mass(grid, 4, 5));

      SwingUtilities.invokeAndWait(run::doClick);
      await(() -> mass(grid, 4, 5) > 0 && mass(grid, 6, 5) > 0 && mass(grid, 5, 4) > 0
          && mass(grid, 5, 6) > 0);
      // Mass that has spread out must have lowered the centre below its starting 50.
      assertTrue(mass(grid, 5, 5) < 50);
      assertEquals("Stop", run.getText());
      // The button reads Stop at once, but the test waits for it to be enabled before clicking it
      // again.
      await(run::isEnabled);

      SwingUtilities.invokeAndWait(run::doClick);
      await(() -> "Run".equals(run.getText()) && run.isEnabled() && clear.isEnabled());
    } finally {
      demo.dispose();
    }
  }
}
