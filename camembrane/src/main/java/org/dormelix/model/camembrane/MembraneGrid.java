package org.dormelix.model.camembrane;

import org.dormelix.SimSystem;
import org.dormelix.core.math.random.generators.IRandom;
import org.dormelix.model.ca.CellGrid;

/**
 * The membrane: a torus of {@link MembraneCell}s that share one random number generator and the
 * rates of the cytoplasmic particle.
 */
public class MembraneGrid extends CellGrid<MembraneCaState, MembraneState> {

  private final IRandom rand = SimSystem.getRNGGenerator().getNextRNG();

  private final double associationRate;

  private final double dissociationRate;

  private final double bindingProb;

  public MembraneGrid(String name, int width, int height, double associationRate,
      double dissociationRate, double bindingProb) {
    super(name, width, height);
    this.associationRate = associationRate;
    this.dissociationRate = dissociationRate;
    this.bindingProb = bindingProb;
  }

  /**
   * Puts a new {@link MembraneCell} on every coordinate.
   */
  public void init() {
    for (int x = 0; x < getWidth(); x++) {
      for (int y = 0; y < getHeight(); y++) {
        setCell(new int[] { x, y }, new MembraneCell());
      }
    }
  }

  public IRandom getRand() {
    return rand;
  }

  public double getAssociationRate() {
    return associationRate;
  }

  public double getDissociationRate() {
    return dissociationRate;
  }

  public double getBindingProb() {
    return bindingProb;
  }

  /**
   * @return the number of proteins in rafts and the number of all proteins
   */
  public int[] countProteins() {
    int inRafts = 0;
    int all = 0;
    for (int x = 0; x < getWidth(); x++) {
      for (int y = 0; y < getHeight(); y++) {
        MembraneState state = getCell(new int[] { x, y }).getState();
        all += state.getParticles().size();
        inRafts += state.isInRaft() ? state.getParticles().size() : 0;
      }
    }
    return new int[] { inRafts, all };
  }
}
