package org.eclipse.core.resources;

import java.net.URI;

/**
 * Stand-in for the platform's project of a workspace, a folder on disk, with the member this project calls.
 */
public interface IProject {

  /**
   * Returns the location of the project's folder.
   * 
   * @return the absolute URI of the folder
   */
  URI getLocationURI();
}
