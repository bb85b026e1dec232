/*
 * Attaches one given observer listener to the cellular automaton grid observers of each simulation
 * as it is initialized; every other experiment callback does nothing. It gathers the notifying
 * observers from both the computation task observers and the model observers, then adds the
 * listener only to those that are CellularAutomatonGridObserver instances.
 */
package org.dormelix.demo.diffusion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dormelix.cellularautomaton.observation.CellularAutomatonGridObserver;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;
import org.dormelix.core.experiments.IExperimentExecutionListener;
import org.dormelix.core.experiments.taskrunner.ITaskRunner;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.IObserver;
import org.dormelix.core.observe.listener.IObserverListener;
import org.dormelix.core.observe.listener.plugintype.ObserverListenerFactory;

/**
 * Registers the given observer listener at every cellular automaton grid
 * observer of each initialized simulation.
 */
public class ExperimentExecutionListener implements IExperimentExecutionListener {

  /**
   * Set once in the constructor and shared by every simulation this listener sees.
   */
  private IObserverListener listener;

  public ExperimentExecutionListener(IObserverListener observerListener) {
    listener = observerListener;
  }


    @Override
    public void experimentExecutionStarted(BaseExperiment experiment) {
        // ignore
    }

    @Override
    public void experimentExecutionStopped(BaseExperiment experiment) {
        // ignore
    }

    @Override
    public void simulationExecuted(ITaskRunner taskRunner,
            ComputationTaskRuntimeInformation crti, boolean jobDone) {
        // ignore
    }


    @Override
    public void simulationInitialized(ITaskRunner taskRunner,
            ComputationTaskRuntimeInformation crti) {
        List<IObserver<? extends IObservable>> sObservers =
                crti.getComputationTaskObservers();
        List<IObserver<? extends IObservable>> mObservers =
                crti.getModelObservers();

        // Used as a set: keying by observer means that one appearing in both lists gets the
        // listener only once. The values stay null, and only the keys are read.
        Map<INotifyingObserver<?>, List<ObserverListenerFactory>> listeners =
                new HashMap<INotifyingObserver<?>, List<ObserverListenerFactory>>();

        // Either list may be null, and a null list is skipped.
        if (sObservers != null) {
            for (IObserver<?> o : sObservers) {
                if (o instanceof INotifyingObserver) {
                    listeners.put((INotifyingObserver<?>) o, null);
                }
            }
        }

        if (mObservers != null) {
            for (IObserver<?> o : mObservers) {
                if (o instanceof INotifyingObserver) {
                    listeners.put((INotifyingObserver<?>) o, null);
                }
            }
        }

        for (Map.Entry<INotifyingObserver<?>, List<ObserverListenerFactory>> e :
            listeners.entrySet()) {
            if (e.getKey() instanceof CellularAutomatonGridObserver) {
                e.getKey().addListener(listener);
            }
        }
    }
}
