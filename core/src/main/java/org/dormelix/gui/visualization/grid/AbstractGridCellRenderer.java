package org.dormelix.gui.visualization.grid;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * Draws one cell of a {@link Grid2D}.
 */
public abstract class AbstractGridCellRenderer {

  /**
   * Draws the cell (cellX, cellY) holding value into the rectangle x, y, width, height (shape).
   */
  public abstract void draw(Grid2D sender, Graphics g, int x, int y, int width, int height,
      Shape shape, int cellX, int cellY, Object value, boolean isSelected, boolean hasFocus);
}
