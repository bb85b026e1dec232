/*
 * Names the computation instrumenter plug-in type for the registry's lookups.
 */
package org.dormelix.core.experiments.instrumentation;

import org.dormelix.core.factories.AbstractFactory;

public class AbstractComputationInstrumenterFactory
    extends AbstractFactory<ComputationInstrumenterFactory> {
}
