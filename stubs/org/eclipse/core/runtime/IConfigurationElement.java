package org.eclipse.core.runtime;

/**
 * Stand-in for the platform's element of an extension in a {@code plugin.xml}, with the members this project calls.
 */
public interface IConfigurationElement {

  /**
   * Returns the element's tag name.
   * 
   * @return the name
   */
  String getName();

  /**
   * Creates an instance of the class named by an attribute of this element.
   * 
   * @param propertyName
   *          name of the attribute holding the class name
   * @return the new instance
   * @throws CoreException
   *           if the class cannot be found or created
   */
  Object createExecutableExtension(String propertyName) throws CoreException;
}
