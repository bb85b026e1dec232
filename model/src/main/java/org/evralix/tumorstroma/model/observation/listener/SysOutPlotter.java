/*
 * Prints a grid observer's grid to standard output on each update when the grid is small and
 * two-dimensional; other observers have no effect.
 */
package org.evralix.tumorstroma.model.observation.listener;

import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.observation.IGridObserver;
import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.listener.IObserverListener;

class SysOutPlotter implements IObserverListener {

   @Override
   public void init(ComputationTaskRuntimeInformation srti) {
   }

   @Override
   public void updateOccurred(
            INotifyingObserver<? extends IObservable> observer) {

      // Only grid observers expose a grid, so updates from any other observer are dropped here.
      if (observer instanceof IGridObserver) {

         IReadOnlyGrid grid =
               ((IGridObserver) observer).getGrid();

         // only small two-dimensional grids are printed
         if (grid.getDimensions() == 2) {
            // Both extents must stay below 100, so a 99 by 99 grid prints while a 100 by 10 grid
            // does not.
            if (grid.getDimension(0) < 100 && grid.getDimension(1) < 100) {
               System.out.println(grid);
            }

         }

      }

   }
}
