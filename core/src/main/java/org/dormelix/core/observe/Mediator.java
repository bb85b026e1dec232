package org.dormelix.core.observe;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each change of an observable to the observers registered for it, in the caller's
 * thread.
 */
public class Mediator {

  private final Map<IObservable, List<IObserver<? extends IObservable>>> observers =
      new ConcurrentHashMap<>();

  public void register(IObservable observable, IObserver<? extends IObservable> observer) {
    observers.computeIfAbsent(observable, o -> new CopyOnWriteArrayList<>()).add(observer);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void notifyObservers(IObservable observable) {
    for (IObserver observer : observers.getOrDefault(observable, List.of())) {
      observer.update(observable);
    }
  }
}
