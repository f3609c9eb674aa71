package org.eclipse.core.runtime;

/**
 * Stand-in for the platform's runtime class, with the member this project calls. The launcher stand-in sets the
 * arguments that it leaves after taking the platform's own options.
 */
public final class Platform {

  /** Arguments left for the application. */
  private static String[] applicationArgs = new String[0];

  /**
   * Static class.
   */
  private Platform() {
  }

  /**
   * Returns the command line arguments that the platform did not consume.
   * 
   * @return the arguments, none if none are left
   */
  public static String[] getApplicationArgs() {
    return applicationArgs.clone();
  }

  /**
   * Sets the arguments left for the application. Called by the launcher stand-in.
   * 
   * @param args
   *          the arguments
   */
  public static void setApplicationArgs(final String[] args) {
    applicationArgs = args.clone();
  }
}
