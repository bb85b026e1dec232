/*
 * Names the processor plug-in type for the registry's lookups.
 */
package org.dormelix.core.processor.plugintype;

import org.dormelix.core.factories.AbstractFactory;

public class AbstractProcessorFactory extends AbstractFactory<ProcessorFactory> {
}
