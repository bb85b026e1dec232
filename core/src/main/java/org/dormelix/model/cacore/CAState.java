/*
 * A serializable, mutable holder for one cell's value of any type, which is read and replaced
 * through a getter and a setter.
 */
package org.dormelix.model.cacore;

import java.io.Serializable;

/**
 * Holds the value of a cell.
 */
public class CAState<V> implements Serializable {

  private static final long serialVersionUID = 1L;

  private V value;

  public CAState(V value) {
    this.value = value;
  }

  public V getValue() {
    return value;
  }

  public void setValue(V value) {
    this.value = value;
  }
}
