package org.dormelix.gui.visualization.grid;

import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The model of a {@link Grid2D}: a value per cell within its bounds. Changes are reported to the
 * model's listeners, in the caller's thread.
 */
public abstract class AbstractGrid2DModel {

  private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

  public abstract Object getValueAt(int x, int y);

  public abstract Rectangle getBounds();

  public void addChangeListener(Runnable listener) {
    changeListeners.add(listener);
  }

  protected void fireBoundsChanged() {
    fireDataChanged();
  }

  protected void fireCellChanged(int x, int y) {
    fireDataChanged();
  }

  protected void fireDataChanged() {
    changeListeners.forEach(Runnable::run);
  }
}
