/*
 * Contract for listeners that are set up with a run's runtime information and then told of each
 * observer update.
 */
package org.dormelix.core.observe.listener;

import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;

/**
 * Listens to a notifying observer.
 */
public interface IObserverListener {

  void init(ComputationTaskRuntimeInformation runtimeInfo);

  void updateOccurred(INotifyingObserver<? extends IObservable> observer);
}
