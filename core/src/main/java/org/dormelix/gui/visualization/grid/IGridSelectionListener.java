package org.dormelix.gui.visualization.grid;

public interface IGridSelectionListener {

  /**
   * Called when the selection changed; the arguments are the corners of the new selection, or -1
   * when it is empty.
   */
  void selectionChanged(int startX, int startY, int endX, int endY);
}
