/*
 * Holds two values with value-based equals and hashCode, so pairs work as hash keys; null values
 * are allowed.
 */
package org.dormelix.core.util.misc;

import java.util.Objects;

/**
 * Two values; pairs are equal when both values are equal.
 */
public class Pair<A, B> {

  private final A first;

  private final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    // Compares values only; type parameters are not checked at runtime.
    return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first)
        && Objects.equals(second, ((Pair<?, ?>) o).second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }
}
