package org.eclipse.core.runtime;

/**
 * Stand-in for the platform's extension registry, with the member this project calls.
 */
public interface IExtensionRegistry {

  /**
   * Returns the elements contributed to an extension point.
   * 
   * @param extensionPointId
   *          full ID of the extension point
   * @return the elements, in the order found
   */
  IConfigurationElement[] getConfigurationElementsFor(String extensionPointId);
}
