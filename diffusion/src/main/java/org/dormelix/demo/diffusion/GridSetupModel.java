/*
 * Holds an editable, sparse set of cells for the grid view, keyed by (x, y), and notifies the view
 * after each change. Unset coordinates return null.
 */
package org.dormelix.demo.diffusion;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.dormelix.core.util.misc.Pair;
import org.dormelix.gui.visualization.grid.AbstractGrid2DModel;
import org.evralix.tumorstroma.model.ITumorStromaCell;

public class GridSetupModel extends AbstractGrid2DModel {

  /**
   * Entries outside the bounds are kept when setSize shrinks the grid, and they reappear if it
   * grows back.
   */
  private final Map<Pair<Integer, Integer>, ITumorStromaCell> cells =
      new HashMap<Pair<Integer, Integer>, ITumorStromaCell>();

  private Rectangle bounds = new Rectangle(0, 0, 10, 10);

    @Override
	public Object getValueAt(int x, int y) {
        return cells.get(new Pair<Integer, Integer>(x, y));
    }

    /**
     * @return the bounds
     */
    public Rectangle getBounds() {
        // Returns the live Rectangle; setSize replaces it instead of changing it.
        return bounds;
    }

    public void setSize(int width, int height) {
        bounds = new Rectangle(0, 0, width, height);
        fireBoundsChanged();
    }

    public void setValueAt(int x, int y, ITumorStromaCell cell) {
        cells.put(new Pair<Integer, Integer>(x, y), cell);
        fireCellChanged(x, y);
    }

    public void clear() {
        cells.clear();
        fireDataChanged();
    }
}
