package org.eclipse.smila.designer.pipelets;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

/**
 * Example: prints the pipelets that the registry finds in a project folder (by default
 * {@code examples/pipelets-project}), with their parameter keys.
 */
public final class PipeletRegistryExample {

  /**
   * Static class.
   */
  private PipeletRegistryExample() {
  }

  /**
   * Runs the example.
   * 
   * @param args
   *          the project folder, optional
   */
  public static void main(final String[] args) {
    final File folder = new File(args.length > 0 ? args[0] : "examples/pipelets-project");
    final IProject project = () -> folder.getAbsoluteFile().toURI();
    for (final PipeletDefinition pipelet : new TreeMap<String, PipeletDefinition>(
      PipeletRegistry.INSTANCE.getPipelets(project)).values()) {
      System.out.println(pipelet.getClassName() + ": " + pipelet.getDescription());
      for (final Map.Entry<String, KeyDescription> key : new TreeMap<String, KeyDescription>(
        pipelet.getParameterDescription().getKeys()).entrySet()) {
        System.out.println("  " + key.getKey() + ": " + key.getValue().getDescription());
      }
    }
  }
}
