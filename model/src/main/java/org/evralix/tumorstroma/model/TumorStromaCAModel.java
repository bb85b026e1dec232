package org.evralix.tumorstroma.model;

import java.util.Map;

import org.dormelix.cellularautomaton.model.CellularAutomatonModel;
import org.dormelix.cellularautomaton.model.ICell;
import org.dormelix.cellularautomaton.model.IReadOnlyGrid;

/**
 * Cellular Automaton of the tumor stroma model. <br>
 * <br>
 * Each cell can be in one of the following states:
 * <ul>
 * <li>Pcc</li>
 * <li>Ecm</li> - extra cellular matrix
 * </ul>
 *
 *
 */
public class TumorStromaCAModel extends CellularAutomatonModel<ITumorStromaCell> {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 3187127236263972164L;

  public TumorStromaCAModel(Map<String, Object> parameters) {
    super(parameters);
  }

  @Override
  public ITumorStromaCell getNextState(ITumorStromaCell current,
      IReadOnlyGrid readOnlyGrid, int index, double time) {

    // Only Ecm cells change, diffusing with coefficient 0.125. Pcc and all other cells keep their
    // state.
    if (current instanceof Ecm)
      return Ecm.getEcm(diffuse((Ecm) current, 0.125, readOnlyGrid, index));

    if (current instanceof Pcc)
      return current;

    return current;
  }

  @Override
  public int getDimensions() {
    return 2;
  }

  @Override
  public boolean isSpontaneous(ITumorStromaCell current) {
    return false;
  }

  // ///////////////////////////
  // Private methods

  /**
   * Computes the new concentration by diffusion with the four direct Ecm
   * neighbours.
   */
  private double diffuse(Ecm current, double diffCoeff,
      IReadOnlyGrid readOnlyGrid, int index) {
    double conc = 0;
    int n = 0;
    // Only the four direct neighbours count. Neighbours that are not Ecm are left out of n, so
    // nothing flows into or out of them.
    for (ICell c : new ICell[] { readOnlyGrid.getCell(index, -1, 0),
        readOnlyGrid.getCell(index, 1, 0), readOnlyGrid.getCell(index, 0, -1),
        readOnlyGrid.getCell(index, 0, 1) }) {
      if (c instanceof Ecm) {
        n++;
        conc += ((Ecm) c).getConcentration();
      }
    }

    // Example: own 8 with neighbours 0, 0, 0, 4 gives 8 + 0.125 * (4 - 4 * 8) = 4.5. With 0.125
    // and at most four neighbours the cell keeps at least half its own value, so non-negative
    // inputs stay non-negative.
    return current.getConcentration() + diffCoeff
        * (conc - n * current.getConcentration());
  }

}
