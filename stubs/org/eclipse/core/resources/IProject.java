package org.eclipse.core.resources;

/**
 * Stand-in for the platform's project of a workspace.
 */
public interface IProject {
}
