/*
 * Fills an in-memory data storage with four values, converts it into a CSV file that already holds
 * one line, and checks the lines that result. Rows come out as run, time and one column per
 * attribute, in the order of the expected list.
 */
package org.dormelix.core.data.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import datastorage.memory.simple.MemoryDataStorageFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dormelix.core.data.storage.IDataStorage;
import org.dormelix.core.data.storage.plugintype.DataStorageFactory;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.junit.jupiter.api.Test;

class ConvertDataStorageTest {

  @Test
  void appendsAHeaderThenARowPerRunAndTime() throws Exception {
    ParameterizedFactory<DataStorageFactory> factory =
        new ParameterizedFactory<>(new MemoryDataStorageFactory());
    IDataStorage storage = factory.getFactory().create(new ParameterBlock());
    // The values are written out of time order, so the expected list shows that rows of run a are
    // sorted by time: 1.0 before 2.0.
    storage.writeData("a", 2, "x", 5);
    storage.writeData("a", 1, "x", 4);
    storage.writeData("a", 1, "y", 7);
    storage.writeData("b", 1, "y", 9);

    Path file = Files.createTempFile("data", ".csv");
    // The line already in the file must survive as the first line, which shows the conversion
    // appends to the file and does not overwrite it.
    Files.writeString(file, "kept\n");
    new ConvertDataStorage().execute(factory, file.toString());

    // times in order within a run; an attribute a row lacks stays empty
    assertEquals(List.of("kept", "run;time;x;y", "a;1.0;4;7", "a;2.0;5;", "b;1.0;;9"),
        Files.readAllLines(file));
  }
}
