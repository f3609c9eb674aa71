package org.eclipse.equinox.app;

/**
 * Stand-in for the platform's application context, which the host hands to {@link IApplication#start}. This project
 * calls none of its members.
 */
public interface IApplicationContext {
}
