package org.eclipse.equinox.launcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Stand-in for the platform's launcher: takes the platform's options off the command line ({@code -application
 * <class>}, {@code -data <dir>}, {@code -configuration <dir>}, {@code -clean}, {@code -consoleLog}), leaves the rest to
 * {@link Platform#getApplicationArgs()}, creates the application named by {@code -application}, starts it and exits
 * with the code it returns.
 */
public class Main {

  /**
   * Runs the launcher and exits with the application's exit code.
   * 
   * @param args
   *          the command line
   * @throws Exception
   *           if the application cannot be created or fails
   */
  public static void main(final String[] args) throws Exception {
    System.exit(new Main().run(args));
  }

  /**
   * Starts the application named on the command line.
   * 
   * @param args
   *          the command line
   * @return the application's exit code, 1 if no application is given
   * @throws Exception
   *           if the application cannot be created or fails
   */
  public int run(final String[] args) throws Exception {
    String application = null;
    final List<String> applicationArgs = new ArrayList<String>();
    for (int i = 0; i < args.length; i++) {
      if ("-application".equals(args[i]) && i + 1 < args.length) {
        application = args[++i];
      } else if (("-data".equals(args[i]) || "-configuration".equals(args[i])) && i + 1 < args.length) {
        i++;
      } else if (!"-clean".equals(args[i]) && !"-consoleLog".equals(args[i])) {
        applicationArgs.add(args[i]);
      }
    }
    if (application == null) {
      System.err.println("No application given: use -application <class>");
      return 1;
    }
    Platform.setApplicationArgs(applicationArgs.toArray(new String[applicationArgs.size()]));
    final IApplication app =
      (IApplication) Class.forName(application).getDeclaredConstructor().newInstance();
    final Object result = app.start(new IApplicationContext() {
    });
    return result instanceof Integer ? (Integer) result : 0;
  }
}
