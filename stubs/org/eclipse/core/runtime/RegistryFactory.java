package org.eclipse.core.runtime;

/**
 * Stand-in for the platform's access to the extension registry.
 */
public final class RegistryFactory {

  /**
   * Static class.
   */
  private RegistryFactory() {
  }

  /**
   * Returns the extension registry.
   * 
   * @return the registry, {@code null} as outside a running platform
   */
  public static IExtensionRegistry getRegistry() {
    return null;
  }
}
