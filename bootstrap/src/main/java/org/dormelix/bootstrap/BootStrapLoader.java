package org.dormelix.bootstrap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * This class contains a main method which loads all jars in a directory and its
 * subdirectories. Then it will load the main class named in
 * {@code bootstrap.properties} from these jars and call its main method.
 *
 */
public final class BootStrapLoader {

  /**
   * Constant String "Error".
   */
  private static final String ERROR = "Error";

  /** hidden constructor. */
  private BootStrapLoader() {

  }

  /**
   * recursively scans the file system for jars (Starting from root)
   *
   * @param root
   *          The file to start from
   * @param recursive
   *          Should we scan recursively
   * @param urlList
   *          A list of URLs to which the found jars shall be added.
   * @throws MalformedURLException
   *           If a URL could not be created for a file.
   */
  private static void scanFileSystem(File root, boolean recursive,
      List<URL> urlList) throws MalformedURLException {

    if ((root == null) || !root.isDirectory()) {
      return;
    }

    File[] files = root.listFiles();

    // listFiles returns null on an I/O error; such a directory is skipped.
    if (files == null) {
      return;
    }

    for (File f : files) {

      if (f.isDirectory() && recursive) {
        scanFileSystem(f, recursive, urlList);
      }

      if (f.isFile() && isJar(f)) {
        URL u = f.toURI().toURL();
        urlList.add(u);
      }
    }
  }

  private static boolean isJar(File f) {
    return (f != null && !f.isDirectory() && f.getName().toLowerCase(
        Locale.getDefault()).endsWith(".jar"));
  }

  private static URL[] getJars(File root, boolean recursive)
      throws MalformedURLException {

    List<URL> ret = new ArrayList<URL>();

    scanFileSystem(root, recursive, ret);

    return ret.toArray(new URL[ret.size()]);

  }

  /**
   * Main method which will load the main class given by the "main-class"
   * property of {@code bootstrap.properties}.
   *
   * @param args
   *          passed on to the main method of the loaded class.
   */
  public static void main(String[] args) {

    Properties p = new Properties();

    // If the resource is missing or unreadable, the dialog is shown and p stays empty, so the
    // main-class check below ends the program.
    try (BufferedInputStream is =
        new BufferedInputStream(BootStrapLoader.class
            .getResourceAsStream("/bootstrap.properties"))) {
      p.load(is);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(null,
          "Error loading 'bootstrap.properties'", ERROR,
          JOptionPane.ERROR_MESSAGE);
    }

    String mainClass = p.getProperty("main-class");
    // Recursion is on unless the property is present and not exactly "1"; "true" turns it off.
    boolean scanRecursive = "1".equals(p.getProperty("scan-recursive", "1"));

    if (mainClass == null) {
      JOptionPane.showMessageDialog(null, "No main class specified", ERROR,
          JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }

    try {
      // The scan starts at the working directory, not at the location of this class.
      URL[] jarURL = getJars(new File(".").getCanonicalFile(), scanRecursive);

      // URLs are searched in list order, and that order follows listFiles, which has no guaranteed
      // order, so a class present in two jars may resolve differently per run.
      URLClassLoader ucl = new URLClassLoader(jarURL);
      Class<?> guiClass = ucl.loadClass(mainClass);

      Method m = guiClass.getMethod("main", String[].class);
      // The array is wrapped in an Object[] so it reaches main as its single String[] argument
      // rather than being spread as varargs; the null target works only because main is static.
      m.invoke(null, new Object[] { args });

    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, "Error scanning for libraries",
          ERROR, JOptionPane.ERROR_MESSAGE);
    } catch (ClassNotFoundException e) {
      JOptionPane.showMessageDialog(null, "Error loading main class "
          + mainClass, ERROR, JOptionPane.ERROR_MESSAGE);
    } catch (SecurityException e) {
      JOptionPane.showMessageDialog(null, "Error loading main class "
          + mainClass, ERROR, JOptionPane.ERROR_MESSAGE);
    } catch (NoSuchMethodException e) {
      JOptionPane.showMessageDialog(null,
          "Error no main method for main class " + mainClass, ERROR,
          JOptionPane.ERROR_MESSAGE);
    } catch (IllegalArgumentException e) {
      JOptionPane.showMessageDialog(null, "Error invoking main method of "
          + mainClass, ERROR, JOptionPane.ERROR_MESSAGE);
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(null, "Error main method not accessible for "
          + mainClass, ERROR, JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      // Raised when the loaded main method itself throws.
      JOptionPane.showMessageDialog(null, "Error invoking main method of "
          + mainClass, ERROR, JOptionPane.ERROR_MESSAGE);
    }
  }

}
