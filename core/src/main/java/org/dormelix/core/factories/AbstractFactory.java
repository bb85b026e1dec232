package org.dormelix.core.factories;

/**
 * Names a plug-in type: a subclass fixes F, the base class of the plug-in's factories, which the
 * registry looks up.
 *
 * @param <F>
 *          the factory base class of the plug-in type
 */
public abstract class AbstractFactory<F extends Factory> {
}
