package org.dormelix.core.observe;

import org.dormelix.core.observe.listener.IObserverListener;

/**
 * An observer that calls its listeners' {@code updateOccurred} on each update.
 */
public interface INotifyingObserver<O extends IObservable> extends IObserver<O> {

  void addListener(IObserverListener listener);
}
