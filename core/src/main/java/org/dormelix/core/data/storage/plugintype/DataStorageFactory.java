/*
 * Base for plug-ins that make a data storage from a parameter block; BaseExperiment asks its
 * factory once per run.
 */
package org.dormelix.core.data.storage.plugintype;

import org.dormelix.core.data.storage.IDataStorage;
import org.dormelix.core.factories.Factory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Base of the data storage factories.
 */
public abstract class DataStorageFactory extends Factory {

  private static final long serialVersionUID = 1L;

  public abstract IDataStorage create(ParameterBlock params);
}
