package org.dormelix.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * The test resource bootstrap.properties names probe.Main, a class that exists only in a jar
 * written below the working folder, so the loader must find the jar to start it.
 */
class BootStrapLoaderTest {

  @Test
  void startsTheConfiguredMainClassFromAJarOfTheWorkingFolder() throws Exception {
    // Before the jar exists the class cannot be loaded; headless, the error dialog throws.
    System.clearProperty("probe.args");
    assertThrows(java.awt.HeadlessException.class,
        () -> BootStrapLoader.main(new String[] { "x" }));

    Path src = Files.createTempDirectory("probe");
    Path java = Files.createDirectories(src.resolve("probe")).resolve("Main.java");
    Files.writeString(java, "package probe; public class Main { public static void main(String[] a) {"
        + " System.setProperty(\"probe.args\", String.join(\",\", a)); } }");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, java.toString()));

    Path jar = Files.createDirectories(Path.of("target", "probe-jars")).resolve("probe.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
      out.putNextEntry(new JarEntry("probe/Main.class"));
      out.write(Files.readAllBytes(src.resolve("probe/Main.class")));
    }

    BootStrapLoader.main(new String[] { "a", "b c" });
    assertEquals("a,b c", System.getProperty("probe.args"));
    Files.delete(jar);
  }
}
