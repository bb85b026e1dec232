package org.dormelix.core.observe;

/**
 * Something whose changes are delivered to observers through a {@link Mediator}.
 */
public interface IObservable {

  void setMediator(Mediator mediator);

  void registerObserver(IObserver<? extends IObservable> observer);

  /**
   * Reports a change to the registered observers.
   */
  void changed();
}
