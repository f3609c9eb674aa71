package org.eclipse.smila.designer.pipelets;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Interface for pipelet handlers. Pipelet handlers are implemented as executable extensions of extension point
 * {@value PipeletRegistry#HANDLERS_EXTENSION_POINT} via attribute {@code class}. Each extension may be used for an
 * element of name {@code PipeletHandler}.
 */
public interface PipeletHandler {

  /**
   * Returns the pipelets found in the context of a project.
   * 
   * @param project
   *          the project
   * @return map of pipelets, indexed by classname
   */
  Map<String, PipeletDefinition> getPipelets(IProject project);

}
