/*
 * Reads a storage's whole run, time and attribute map, first collects every attribute name to fix
 * the columns, then writes one line per run and time in the map's own order.
 */
package org.dormelix.core.data.runtime;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.dormelix.core.data.storage.plugintype.DataStorageFactory;
import org.dormelix.core.parameters.ParameterizedFactory;

/**
 * Appends the data of a storage to a CSV file: a header {@code run;time;<attributes>}, then a row
 * per run and time.
 */
public class ConvertDataStorage {

  public void execute(ParameterizedFactory<DataStorageFactory> storageFactory, String file)
      throws IOException {
    Map<Object, SortedMap<Double, Map<String, Object>>> data =
        storageFactory.getFactory().create(storageFactory.getParameters()).getData();
    Set<String> attributes = new LinkedHashSet<>();
    // Attribute names are kept in first-seen order. For example, run 1 with {a=1} at time 0.0 and
    // {b=2} at 1.0 gives the header run;time;a;b and the rows 1;0.0;1; and 1;1.0;;2.
    data.values().forEach(run -> run.values().forEach(row -> attributes.addAll(row.keySet())));

    // The file is opened to append, so each call adds another header and all rows after what is
    // already there.
    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
      out.println("run;time;" + String.join(";", attributes));
      for (Map.Entry<Object, SortedMap<Double, Map<String, Object>>> run : data.entrySet()) {
        for (Map.Entry<Double, Map<String, Object>> row : run.getValue().entrySet()) {
          StringBuilder line = new StringBuilder().append(run.getKey()).append(';')
              .append(row.getKey());
          for (String attribute : attributes) {
            Object value = row.getValue().get(attribute);
            // A missing attribute writes an empty field, which keeps the columns aligned.
            line.append(';').append(value == null ? "" : value);
          }
          out.println(line);
        }
      }
    }
  }
}
