package org.evralix.tumorstroma.model;

/**
 * Interface for cell types that create ECM (e.g. late stage PCC, or CAFs).
 *
 *
 */
public interface IEcmProducer {

  /**
   * Returns ecm concentration of the cell.
   *
   * @return ecm concentration
   */
  double getConcentration();

}
