package org.dormelix.core.observe;

/**
 * An observable that hands its changes to its mediator; without one it gets its own on the first
 * registration.
 */
public class Observable implements IObservable {

  private Mediator mediator;

  @Override
  public void setMediator(Mediator mediator) {
    this.mediator = mediator;
  }

  @Override
  public void registerObserver(IObserver<? extends IObservable> observer) {
    if (mediator == null) {
      mediator = new Mediator();
    }
    mediator.register(this, observer);
  }

  @Override
  public void changed() {
    if (mediator != null) {
      mediator.notifyObservers(this);
    }
  }
}
