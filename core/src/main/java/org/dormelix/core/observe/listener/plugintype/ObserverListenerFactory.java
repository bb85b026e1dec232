package org.dormelix.core.observe.listener.plugintype;

import org.dormelix.core.factories.Factory;
import org.dormelix.core.observe.listener.IObserverListener;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Base of the observer listener factories; the registry offers them for an observer class under
 * the parameter {@code observerClass}.
 */
public abstract class ObserverListenerFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public abstract IObserverListener create(ParameterBlock parameter);
}
