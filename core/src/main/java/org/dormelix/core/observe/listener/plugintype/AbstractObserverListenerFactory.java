/*
 * Names the observer listener plug-in type for the registry's lookups.
 */
package org.dormelix.core.observe.listener.plugintype;

import org.dormelix.core.factories.AbstractFactory;

public class AbstractObserverListenerFactory extends AbstractFactory<ObserverListenerFactory> {
}
