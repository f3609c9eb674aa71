package org.eclipse.equinox.app;

/**
 * Stand-in for the platform's application interface, with the members this project uses: the host creates the
 * application, calls {@link #start(IApplicationContext)} and exits with the code it returns.
 */
public interface IApplication {

  /** Exit code of an application that ended normally. */
  Integer EXIT_OK = Integer.valueOf(0);

  /**
   * Starts the application; it ends when this method returns.
   * 
   * @param context
   *          the application context
   * @return the exit code
   * @throws Exception
   *           if the application fails
   */
  Object start(IApplicationContext context) throws Exception;

  /**
   * Asks a running application to stop.
   */
  void stop();
}
