package org.dormelix.core.math.random;

import java.util.Random;

import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.core.math.random.generators.mersennetwister.MersenneTwister;

/**
 * Hands out new generators, each seeded from one seed source.
 */
public class RNGGenerator {

  private final Random seeds = new Random();

  public IRandom getNextRNG() {
    return new MersenneTwister(seeds.nextLong());
  }
}
