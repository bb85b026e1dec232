package org.dormelix.model.ca;

import java.util.ArrayList;
import java.util.List;

import org.dormelix.core.observe.Observable;
import org.dormelix.model.cacore.CAState;

/**
 * A two-dimensional grid of cells. One step computes every cell's next value from the current
 * values, then sets them all, then reports the change through the grid's observable state.
 */
public class CellGrid<S extends CAState<V>, V> {

  private final String name;

  private final int width;

  private final int height;

  private final List<Cell<S, V>> cells;

  private final Observable state = new Observable();

  public CellGrid(String name, int width, int height) {
    this.name = name;
    this.width = width;
    this.height = height;
    cells = new ArrayList<>();
    for (int i = 0; i < width * height; i++) {
      cells.add(null);
    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int[] getDimensions() {
    return new int[] { width, height };
  }

  /**
   * @return the cell at the coordinates, or null where none has been put
   */
  public Cell<S, V> getCell(int[] coordinates) {
    return cells.get(coordinates[0] + coordinates[1] * width);
  }

  public void setCell(int[] coordinates, Cell<S, V> cell) {
    cell.place(this, coordinates);
    cells.set(coordinates[0] + coordinates[1] * width, cell);
  }

  public Observable getState() {
    return state;
  }

  public void step() {
    List<V> next = new ArrayList<>(cells.size());
    for (Cell<S, V> cell : cells) {
      next.add(cell.getNextState(cell.getState(), offset -> neighborState(cell, offset)));
    }
    for (int i = 0; i < cells.size(); i++) {
      cells.get(i).setState(next.get(i));
    }
    state.changed();
  }

  private V neighborState(Cell<S, V> cell, int[] offset) {
    int[] at = cell.getCoordinates();
    int x = at[0] + offset[0];
    int y = at[1] + offset[1];
    if (cell.isTorus()) {
      x = Math.floorMod(x, width);
      y = Math.floorMod(y, height);
    } else if (x < 0 || y < 0 || x >= width || y >= height) {
      return null;
    }
    return getCell(new int[] { x, y }).getState();
  }
}
