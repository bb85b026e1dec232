package org.dormelix.core.registry;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.dormelix.core.experiments.instrumentation.ComputationInstrumenterFactory;
import org.dormelix.core.factories.AbstractFactory;
import org.dormelix.core.factories.Factory;
import org.dormelix.core.observe.listener.plugintype.ObserverListenerFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.processor.plugintype.ProcessorFactory;

/**
 * Holds the factories of every plug-in type, loaded with {@link ServiceLoader} from the
 * {@code META-INF/services/<factory base class>} files of the jars that hold them.
 */
public class Registry {

  private static final List<Class<? extends Factory>> PLUGIN_TYPES = List.of(
      ProcessorFactory.class, ComputationInstrumenterFactory.class,
      ObserverListenerFactory.class);

  private final Map<Class<?>, List<Factory>> factories = new LinkedHashMap<>();

  public Registry() {
    // The loader of this class sees every jar that the program (or the bootstrap) put together.
    for (Class<? extends Factory> type : PLUGIN_TYPES) {
      List<Factory> list = new ArrayList<>();
      ServiceLoader.load(type, Registry.class.getClassLoader()).forEach(list::add);
      factories.put(type, list);
    }
  }

  /**
   * @return the registered factories of the plug-in type that the abstract factory names which
   *         support the parameters, best first; an empty list when there is none
   */
  @SuppressWarnings("unchecked")
  public <F extends Factory> List<F> getFactoryOrEmptyList(
      Class<? extends AbstractFactory<F>> abstractFactory, ParameterBlock params) {
    Class<?> type = (Class<?>) ((ParameterizedType) abstractFactory
        .getGenericSuperclass()).getActualTypeArguments()[0];
    List<F> result = new ArrayList<>();
    for (Factory factory : factories.getOrDefault(type, List.of())) {
      if (factory.supportsParameters(params) > 0) {
        result.add((F) factory);
      }
    }
    result.sort(Comparator.comparingInt(f -> -f.supportsParameters(params)));
    return result;
  }

  /**
   * @return one line per registered factory: plug-in type, class and readable name
   */
  public String getCompleteInfoString() {
    StringBuilder info = new StringBuilder();
    for (Map.Entry<Class<?>, List<Factory>> entry : factories.entrySet()) {
      for (Factory factory : entry.getValue()) {
        info.append(entry.getKey().getSimpleName()).append(": ")
            .append(factory.getClass().getName()).append(" (")
            .append(factory.getReadableName()).append(")\n");
      }
    }
    return info.toString();
  }
}
