package org.dormelix;

import org.dormelix.core.math.random.RNGGenerator;
import org.dormelix.core.registry.Registry;

/**
 * Entry point to the services shared by all simulations: the plug-in registry and the source of
 * random number generators.
 */
public final class SimSystem {

  private static Registry registry;

  private static final RNGGenerator RNG_GENERATOR = new RNGGenerator();

  private SimSystem() {
  }

  /**
   * @return the registry, made and loaded on the first call
   */
  public static synchronized Registry getRegistry() {
    if (registry == null) {
      registry = new Registry();
    }
    return registry;
  }

  public static RNGGenerator getRNGGenerator() {
    return RNG_GENERATOR;
  }
}
