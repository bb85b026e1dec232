package org.dormelix.core.data.storage;

import java.util.Map;
import java.util.SortedMap;

/**
 * Keeps the values that the instrumenters write: per run, per time, per attribute.
 */
public interface IDataStorage {

  void writeData(Object runID, double time, String attribute, Object value);

  /**
   * @return run ID to time to attribute to value
   */
  Map<Object, SortedMap<Double, Map<String, Object>>> getData();
}
