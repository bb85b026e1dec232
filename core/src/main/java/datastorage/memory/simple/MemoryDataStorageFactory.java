/*
 * Hands out one in-memory storage from every create call on a factory instance and ignores the
 * parameters. All runs that use the same factory therefore write into one shared set of maps and
 * read from it.
 */
package datastorage.memory.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.dormelix.core.data.storage.IDataStorage;
import org.dormelix.core.data.storage.plugintype.DataStorageFactory;
import org.dormelix.core.parameters.ParameterBlock;

/**
 * Keeps one in-memory storage, handed out by every call, so its data outlive the experiment.
 */
public class MemoryDataStorageFactory extends DataStorageFactory {

  private static final long serialVersionUID = 1L;

  private final transient IDataStorage storage = new IDataStorage() {

    // Runs keep the order of their first write, and the TreeMap keeps each run's times in
    // ascending order.
    private final Map<Object, SortedMap<Double, Map<String, Object>>> data =
        new LinkedHashMap<>();

    @Override
    public synchronized void writeData(Object runID, double time, String attribute,
        Object value) {
      // Creates the run's time map and the time's attribute map on first use; writing the same
      // run, time and attribute again replaces the value.
      data.computeIfAbsent(runID, id -> new TreeMap<>())
          .computeIfAbsent(time, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    @Override
    public synchronized Map<Object, SortedMap<Double, Map<String, Object>>> getData() {
      // Returns the live map, not a copy, so later writes show up in it.
      return data;
    }
  };

  @Override
  public IDataStorage create(ParameterBlock params) {
    return storage;
  }
}
