package org.evralix.tumorstroma.model;

import org.dormelix.cellularautomaton.model.ICell;

/**
 * Marker interface. <br>
 * <br>
 * Represents the common supertype of cell types from the tumor stroma model.
 *
 *
 */
public interface ITumorStromaCell extends ICell {

}
