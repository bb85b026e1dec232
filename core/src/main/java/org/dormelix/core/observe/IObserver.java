/*
 * Receives the observable whose change is being reported.
 */
package org.dormelix.core.observe;

public interface IObserver<O extends IObservable> {

  void update(O observable);
}
