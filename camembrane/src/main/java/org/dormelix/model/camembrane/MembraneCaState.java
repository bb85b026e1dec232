package org.dormelix.model.camembrane;

import org.dormelix.model.cacore.CAState;

/**
 * The state of a membrane cell, holding its {@link MembraneState}.
 */
public class MembraneCaState extends CAState<MembraneState> {

  private static final long serialVersionUID = 1L;

  public MembraneCaState(MembraneState value) {
    super(value);
  }
}
