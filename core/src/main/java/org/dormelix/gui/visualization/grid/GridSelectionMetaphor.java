/*
 * Turns left-button presses and drags on a grid into selection model calls, keeping the pressed
 * cell as the anchor of the selected rectangle.
 */
package org.dormelix.gui.visualization.grid;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Selection by mouse: a left click selects a cell, a left drag a rectangle; a click beside the
 * grid clears the selection.
 */
public final class GridSelectionMetaphor extends MouseAdapter {

  private final Grid2D grid;

  private Point anchor;

  private GridSelectionMetaphor(Grid2D grid) {
    this.grid = grid;
  }

  public static GridSelectionMetaphor createSelectionMetaphorFor(Grid2D grid) {
    GridSelectionMetaphor metaphor = new GridSelectionMetaphor(grid);
    // The private constructor makes this the only way to attach it, registering it for both
    // presses and drags.
    grid.addMouseListener(metaphor);
    grid.addMouseMotionListener(metaphor);
    return metaphor;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (SwingUtilities.isLeftMouseButton(e) && grid.getSelectionModel() != null) {
      // A press beside the grid sets the anchor to null, which also stops later drags from
      // selecting.
      anchor = grid.getCellAt(e.getPoint());
      if (anchor == null) {
        grid.getSelectionModel().clearSelection();
      } else {
        grid.getSelectionModel().setSelection(anchor.x, anchor.y, anchor.x, anchor.y);
      }
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Point cell = grid.getCellAt(e.getPoint());
    // A drag over no cell leaves the last selection unchanged.
    if (SwingUtilities.isLeftMouseButton(e) && anchor != null && cell != null) {
      grid.getSelectionModel().setSelection(anchor.x, anchor.y, cell.x, cell.y);
    }
  }
}
