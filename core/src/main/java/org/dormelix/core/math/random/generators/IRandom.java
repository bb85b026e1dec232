package org.dormelix.core.math.random.generators;

/**
 * A random number generator.
 */
public interface IRandom {

  /**
   * @return a uniformly drawn int from 0 (inclusive) to n (exclusive)
   */
  int nextInt(int n);

  /**
   * @return a uniformly drawn double from 0 (inclusive) to 1 (exclusive)
   */
  double nextDouble();
}
