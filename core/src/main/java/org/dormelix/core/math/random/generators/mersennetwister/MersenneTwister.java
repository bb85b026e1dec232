/*
 * Adapts commons-math3's Mersenne Twister to IRandom, passing each draw to one seeded instance.
 */
package org.dormelix.core.math.random.generators.mersennetwister;

import org.dormelix.core.math.random.generators.IRandom;

/**
 * Mersenne Twister generator; commons-math3's implementation does the work.
 */
public class MersenneTwister implements IRandom {

  private final org.apache.commons.math3.random.MersenneTwister twister;

  /**
   * The same seed gives the same sequence of draws.
   */
  public MersenneTwister(long seed) {
    twister = new org.apache.commons.math3.random.MersenneTwister(seed);
  }

  @Override
  public int nextInt(int n) {
    // commons-math3 rejects an n that is not positive.
    return twister.nextInt(n);
  }

  @Override
  public double nextDouble() {
    return twister.nextDouble();
  }
}
