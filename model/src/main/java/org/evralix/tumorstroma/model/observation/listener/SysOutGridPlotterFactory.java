/*
 * Supplies a listener factory that builds console grid plotters, and reports support only when the
 * configured observer class is a grid observer.
 */
package org.evralix.tumorstroma.model.observation.listener;

import org.dormelix.cellularautomaton.observation.IGridObserver;
import org.dormelix.core.observe.listener.IObserverListener;
import org.dormelix.core.observe.listener.plugintype.ObserverListenerFactory;
import org.dormelix.core.parameters.ParameterBlock;

public class SysOutGridPlotterFactory extends
         ObserverListenerFactory {

   private static final long serialVersionUID = 1L;

   /**
    * Ignores the parameter block and builds a new plotter on each call.
    */
   @Override
   public IObserverListener create(ParameterBlock parameter) {

      return new SysOutPlotter();
   }

   @Override
   public String getDescription() {
      return "Creates a....";
   }

   @Override
   public String getReadableName() {
      return "Sysout Plotter...";
   }

   @Override
   public int supportsParameters(
            ParameterBlock params) {
      // Reads the class stored under observerClass; a subtype of IGridObserver scores 1 and any
      // other class scores 0, so the plotter is offered only for grid observers.
      if (IGridObserver.class
            .isAssignableFrom((Class<?>) params.getSubBlockValue("observerClass"))) {
         return 1;
      }
      return 0;
   }

}
