/*
 * Swing view of a grid model that draws a grid-line rectangle for each cell and, when a renderer
 * is set, the cell's content inside it. Cell size is the largest size at which the whole grid fits
 * inside the insets, at least one pixel, times the zoom. The pan offset shifts the grid origin.
 * Wheel zoom and right-drag pan change zoom and pan, and getCellAt maps pixels back to model cells
 * with the same origin and size.
 */
package org.dormelix.gui.visualization.grid;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows a grid model through its cell renderer, with grid lines in the foreground colour. At zoom
 * 1 the whole grid fits the component; the mouse wheel zooms about the mouse point and dragging
 * with the right button moves the view. Repaints when its model or selection reports a change.
 */
public class Grid2D extends JComponent {

  private static final long serialVersionUID = 1L;

  /**
   * The zoom factor is this raised to minus the wheel rotation; rotation -2 gives 1.44, and +1
   * gives about 0.83.
   */
  private static final double ZOOM_STEP = 1.2;

  private final AbstractGrid2DModel model;

  private AbstractGridCellRenderer cellRenderer;

  private DefaultGridSelectionModel selectionModel;

  private double zoom = 1;

  private double panX;

  private double panY;

  /**
   * Last point of a right-button drag; null after a press of another button.
   */
  private Point dragStart;

  public Grid2D(AbstractGrid2DModel model) {
    this.model = model;
    // Any model change repaints the whole view.
    model.addChangeListener(this::repaint);
    setOpaque(true);

    MouseAdapter navigation = new MouseAdapter() {
      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        zoomAt(e.getPoint(), Math.pow(ZOOM_STEP, -e.getPreciseWheelRotation()));
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // A press of another button clears it, so only drags begun with the right button pan.
        dragStart = SwingUtilities.isRightMouseButton(e) ? e.getPoint() : null;
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        if (dragStart != null && SwingUtilities.isRightMouseButton(e)) {
          panX += e.getX() - dragStart.x;
          panY += e.getY() - dragStart.y;
          dragStart = e.getPoint();
          repaint();
        }
      }
    };
    addMouseListener(navigation);
    addMouseMotionListener(navigation);
    addMouseWheelListener(navigation);
  }

  public AbstractGrid2DModel getModel() {
    return model;
  }

  public void setCellRenderer(AbstractGridCellRenderer cellRenderer) {
    this.cellRenderer = cellRenderer;
    repaint();
  }

  public DefaultGridSelectionModel getSelectionModel() {
    return selectionModel;
  }

  public void setSelectionModel(DefaultGridSelectionModel selectionModel) {
    this.selectionModel = selectionModel;
    selectionModel.addGridSelectionListener((x1, y1, x2, y2) -> repaint());
    repaint();
  }

  /**
   * @return the cell under the point, or null when the point lies beside the grid
   */
  public Point getCellAt(Point p) {
    Rectangle bounds = model.getBounds();
    double size = getCellSize();
    // Uses floor, not a cast, so points just before the origin give -1 and are rejected; size 10,
    // origin 5 and x 3 give -0.2, which floors to -1.
    int x = (int) Math.floor((p.x - originX()) / size);
    int y = (int) Math.floor((p.y - originY()) / size);
    if (x < 0 || y < 0 || x >= bounds.width || y >= bounds.height) {
      return null;
    }
    return new Point(bounds.x + x, bounds.y + y);
  }

  private void zoomAt(Point p, double factor) {
    // the grid point under the mouse stays where it is
    double gridX = (p.x - originX()) / getCellSize();
    double gridY = (p.y - originY()) / getCellSize();
    zoom *= factor;
    // Moves the origin so the grid point under p lands on p again; at zoom 1 to 1.2, 10px cells
    // and gridX 3, pan shifts by 30 - 36 = -6.
    panX += p.x - originX() - gridX * getCellSize();
    panY += p.y - originY() - gridY * getCellSize();
    repaint();
  }

  private double getCellSize() {
    Rectangle bounds = model.getBounds();
    Insets insets = getInsets();
    // Largest size at which both width and height fit inside the insets; max(1, …) avoids dividing
    // by zero for empty bounds.
    double fit = Math.min(
        (getWidth() - insets.left - insets.right) / (double) Math.max(1, bounds.width),
        (getHeight() - insets.top - insets.bottom) / (double) Math.max(1, bounds.height));
    // At least one pixel before zoom; an inside area of 400x300 for a 40x20 grid gives min(10, 15)
    // = 10.
    return Math.max(fit, 1) * zoom;
  }

  private double originX() {
    return getInsets().left + panX;
  }

  private double originY() {
    return getInsets().top + panY;
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    Rectangle bounds = model.getBounds();
    double size = getCellSize();
    Insets insets = getInsets();
    // Clipping to the insets keeps cells off the border, and translate restores component
    // coordinates.
    Graphics clipped = g.create(insets.left, insets.top,
        getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
    clipped.translate(-insets.left, -insets.top);
    double originX = originX();
    double originY = originY();
    for (int cx = 0; cx < bounds.width; cx++) {
      for (int cy = 0; cy < bounds.height; cy++) {
        // Each edge is rounded from the same formula, so neighbouring cells share edges without
        // gaps; size 2.5 gives edges 0, 3, 5, 8.
        int x = (int) Math.round(originX + cx * size);
        int y = (int) Math.round(originY + cy * size);
        int w = (int) Math.round(originX + (cx + 1) * size) - x;
        int h = (int) Math.round(originY + (cy + 1) * size) - y;
        // Skips cells lying wholly outside the component.
        if (x + w < 0 || y + h < 0 || x > getWidth() || y > getHeight()) {
          continue;
        }
        int cellX = bounds.x + cx;
        int cellY = bounds.y + cy;
        clipped.setColor(getForeground());
        clipped.drawRect(x, y, w, h);
        if (cellRenderer != null) {
          Graphics cell = clipped.create();
          // the cell's content lies inside its grid lines
          cellRenderer.draw(this, cell, x + 1, y + 1, w - 1, h - 1,
              new Rectangle(x + 1, y + 1, w - 1, h - 1), cellX, cellY,
              model.getValueAt(cellX, cellY),
              selectionModel != null && selectionModel.isSelected(cellX, cellY), false);
          cell.dispose();
        }
      }
    }
    clipped.dispose();
  }
}
