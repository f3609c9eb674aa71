package org.eclipse.core.runtime;

/**
 * Stand-in for the platform's checked exception, thrown by {@link IConfigurationElement#createExecutableExtension}.
 */
public class CoreException extends Exception {

  /** For serialization. */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception.
   * 
   * @param message
   *          what failed
   * @param cause
   *          the cause
   */
  CoreException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
