/*
 * Drives a Grid2D with mouse events built by the test, on a 10 x 10 model drawn at 100 x 100
 * pixels. It checks how a wheel zoom and a right-button drag change the mapping from pixel to
 * cell. It also checks how a left drag, once the selection metaphor is attached, fills the
 * selection model and notifies its listener.
 */
package org.dormelix.gui.visualization.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.junit.jupiter.api.Test;

class Grid2DTest {

  /** A 10 x 10 grid shown 100 x 100 pixels: 10 pixels a cell at zoom 1. */
  private static Grid2D grid() {
    // getValueAt returns null everywhere, because only the grid's geometry matters to these tests.
    Grid2D grid = new Grid2D(new AbstractGrid2DModel() {
      @Override
      public Object getValueAt(int x, int y) {
        return null;
      }

      @Override
      public Rectangle getBounds() {
        return new Rectangle(0, 0, 10, 10);
      }
    });
    grid.setSize(100, 100);
    return grid;
  }

  /**
   * Builds a one-click event with the modifier mask of the given button at the pixel, and sends it
   * through the grid's own event dispatch.
   */
  private static void mouse(Grid2D grid, int id, int x, int y, int button) {
    grid.dispatchEvent(new MouseEvent(grid, id, 0, MouseEvent.getMaskForButton(button), x, y, 1,
        false, button));
  }

  @Test
  void mapsAMousePointToItsCellAfterZoomingAboutThatPoint() {
    Grid2D grid = grid();
    // one wheel notch towards the user zooms in by 1.2 about (50, 50): 12 pixels a cell, the
    // grid moved 10 pixels to the left and up
    grid.dispatchEvent(new MouseWheelEvent(grid, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 50, 0, false,
        MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
    // At 12 pixels a cell with the origin at -10, pixel 50 maps to (50 + 10) / 12 = 5. Pixel 3
    // maps to 13 / 12 = 1, pixel 61 to 71 / 12 = 5, and pixel 0 to 10 / 12 = 0.
    assertEquals(new Point(5, 5), grid.getCellAt(new Point(50, 50)));
    assertEquals(new Point(5, 1), grid.getCellAt(new Point(61, 3)));
    assertEquals(new Point(0, 0), grid.getCellAt(new Point(0, 0)));

    // dragging with the right button moves the view by the drag
    mouse(grid, MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON3);
    mouse(grid, MouseEvent.MOUSE_DRAGGED, 80, 50, MouseEvent.BUTTON3);
    // The 30-pixel drag moves the origin from -10 to 20. Pixel 10 now lies left of the grid and
    // gives null, and pixel 61 maps to (61 - 20) / 12 = 3.
    assertNull(grid.getCellAt(new Point(10, 50)));
    assertEquals(new Point(3, 5), grid.getCellAt(new Point(61, 50)));
  }

  @Test
  void aLeftDragSelectsTheRectangleAndTellsTheListeners() {
    Grid2D grid = grid();
    DefaultGridSelectionModel selection =
        new DefaultGridSelectionModel(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    grid.setSelectionModel(selection);
    GridSelectionMetaphor.createSelectionMetaphorFor(grid);
    List<String> calls = new ArrayList<>();
    selection.addGridSelectionListener((x1, y1, x2, y2) -> calls.add(x1 + "," + y1 + "," + x2 + "," + y2));

    // At 10 pixels a cell, the press lands in cell (4, 2) and the drag ends in (1, 5). The box
    // therefore spans columns 1 to 4 and rows 2 to 5, even though the drag ran right to left.
    mouse(grid, MouseEvent.MOUSE_PRESSED, 45, 25, MouseEvent.BUTTON1);
    mouse(grid, MouseEvent.MOUSE_DRAGGED, 15, 55, MouseEvent.BUTTON1);
    assertEquals(new Rectangle(1, 2, 4, 4), selection.getSelectionBoundingBox());
    assertTrue(selection.isSelected(4, 5) && !selection.isSelected(5, 5));
    // The press reports only the anchor cell. The drag then reports the whole span with its
    // corners ordered from low to high.
    assertEquals(List.of("4,2,4,2", "1,2,4,5"), calls);

    // a click beside the grid clears the selection
    mouse(grid, MouseEvent.MOUSE_PRESSED, 150, 25, MouseEvent.BUTTON1);
    assertTrue(selection.isSelectionEmpty());
    // A selection emptied by the click beside the grid is reported with -1 for every corner.
    assertEquals("-1,-1,-1,-1", calls.get(2));
  }
}
