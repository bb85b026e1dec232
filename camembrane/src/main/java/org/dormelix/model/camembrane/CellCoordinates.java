/*
 * Wraps an int coordinate array as a value key. The constructor and the getter both copy the
 * array, so changes made through either side never alter this key's equality or hash.
 */
package org.dormelix.model.camembrane;

import java.util.Arrays;

/**
 * Coordinates of a cell; equal by coordinates.
 */
public class CellCoordinates {

  private final int[] coordinates;

  public CellCoordinates(int[] coordinates) {
    this.coordinates = coordinates.clone();
  }

  public int[] getCoordinates() {
    return coordinates.clone();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CellCoordinates
        && Arrays.equals(coordinates, ((CellCoordinates) o).coordinates);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(coordinates);
  }
}
