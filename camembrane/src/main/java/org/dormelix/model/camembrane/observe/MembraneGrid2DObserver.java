package org.dormelix.model.camembrane.observe;

import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.simulationrun.SimulationRun;
import org.dormelix.gui.visualization.grid.AbstractGrid2DModel;
import org.dormelix.model.ca.Cell;
import org.dormelix.model.camembrane.MembraneGrid;
import org.dormelix.model.camembrane.MembraneState;

/**
 * Grid model of a {@link MembraneGrid} for a Grid2D (a cell's value is its MembraneState) and
 * observer of the grid: repaints on each step, and when the run reaches the end time appends one
 * row {@code <proteins in rafts>;<proteins>} to the file.
 */
public class MembraneGrid2DObserver extends AbstractGrid2DModel implements IObserver<IObservable> {

  private final MembraneGrid grid;

  private final double simEndTime;

  private final String fileName;

  private SimulationRun sim;

  private boolean written;

  public MembraneGrid2DObserver(MembraneGrid grid, double simEndTime, String fileName) {
    this.grid = grid;
    this.simEndTime = simEndTime;
    this.fileName = fileName;
  }

  public void setSim(SimulationRun sim) {
    this.sim = sim;
  }

  @Override
  public Object getValueAt(int x, int y) {
    Cell<?, MembraneState> cell = grid.getCell(new int[] { x, y });
    // cells are put on the grid by its init; until then a cell shows as an empty membrane
    return cell == null ? new MembraneState() : cell.getState();
  }

  @Override
  public Rectangle getBounds() {
    return new Rectangle(0, 0, grid.getWidth(), grid.getHeight());
  }

  @Override
  public void update(IObservable observable) {
    fireDataChanged();
    if (!written && sim != null && sim.getTime() >= simEndTime) {
      written = true;
      int[] counts = grid.countProteins();
      try (PrintStream ps = new PrintStream(new FileOutputStream(fileName, true))) {
        ps.println(counts[0] + ";" + counts[1]);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
