package org.dormelix.gui.visualization.grid;

import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListSelectionModel;

/**
 * Holds the selected rectangle of a grid. In {@link ListSelectionModel#SINGLE_SELECTION} mode the
 * selection is one cell, otherwise a rectangle of cells.
 */
public class DefaultGridSelectionModel {

  private final int mode;

  private Rectangle selection;

  private final List<IGridSelectionListener> listeners = new CopyOnWriteArrayList<>();

  public DefaultGridSelectionModel(int mode) {
    this.mode = mode;
  }

  /**
   * Selects the cells from the anchor (x1, y1) to (x2, y2), both included.
   */
  public void setSelection(int x1, int y1, int x2, int y2) {
    if (mode == ListSelectionModel.SINGLE_SELECTION) {
      x1 = x2;
      y1 = y2;
    }
    selection = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1,
        Math.abs(y2 - y1) + 1);
    fireSelectionChanged();
  }

  public void clearSelection() {
    selection = null;
    fireSelectionChanged();
  }

  public boolean isSelectionEmpty() {
    return selection == null;
  }

  public boolean isSelected(int x, int y) {
    return selection != null && selection.contains(x, y);
  }

  /**
   * @return the smallest rectangle holding every selected cell, or null when none is selected
   */
  public Rectangle getSelectionBoundingBox() {
    return selection == null ? null : new Rectangle(selection);
  }

  public void addGridSelectionListener(IGridSelectionListener listener) {
    listeners.add(listener);
  }

  /** An empty selection is reported as -1, -1, -1, -1. */
  private void fireSelectionChanged() {
    Rectangle s = selection == null ? new Rectangle(-1, -1, 1, 1) : selection;
    for (IGridSelectionListener listener : listeners) {
      listener.selectionChanged(s.x, s.y, s.x + s.width - 1, s.y + s.height - 1);
    }
  }
}
