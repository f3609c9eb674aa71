package org.eclipse.smila.designer.pipelets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * A singleton registry of available pipelets in the context of a given project. Use the property {@code INSTANCE} to
 * access the instance. Availibility of a pipelet is determined by implementations of {@link PipeletHandler} as defined
 * in the extension point {@value #HANDLERS_EXTENSION_POINT}.
 */
public final class PipeletRegistry {

  /** ID of the extension point providing implementations of {@link PipeletHandler}. */
  public static final String HANDLERS_EXTENSION_POINT = "org.eclipse.smila.designer.pipelets.handler";

  /** The standard file name of serialized meta information indexed by a full class name. */
  public static final String FILE_NAME = "pipelets.json";

  /** Property name for the pipelets in JSON files containing meta information. */
  public static final String KEY_PIPELETS = "pipelets";

  /** The pipelet handlers. */
  private final List<PipeletHandler> _handlers;

  /** The singleton instance. */
  public static final PipeletRegistry INSTANCE = new PipeletRegistry();

  /**
   * Private constructor.
   */
  private PipeletRegistry() {
    // The registry may be null outside a running platform; then no handlers are loaded and
    // getPipelets returns an empty map.
    final IExtensionRegistry registry = RegistryFactory.getRegistry();
    _handlers = new ArrayList<PipeletHandler>();
    if (registry != null) {
      final IConfigurationElement[] elements = registry.getConfigurationElementsFor(HANDLERS_EXTENSION_POINT);
      if (elements != null) {
        for (final IConfigurationElement element : elements) {
          // Only elements named "PipeletHandler" are used; other elements on the extension point
          // are ignored.
          if (element.getName().equals("PipeletHandler")) {
            try {
              // A handler that cannot be instantiated is skipped, so one broken extension does not
              // stop the registry from loading.
              _handlers.add((PipeletHandler)element.createExecutableExtension("class"));
            } catch (final CoreException ex) {
              // handlers that cannot be created are skipped
            }
          }
        }
      }
    }
  }

  /**
   * Returns the pipelet definitions found in the context of some project by all handlers.
   * 
   * @param project
   *          the project
   * @return the meta information map indexed by class name
   */
  public Map<String, PipeletDefinition> getPipelets(final IProject project) {
    if (_handlers.isEmpty()) {
      return Collections.emptyMap();
    } else {
      final Map<String, PipeletDefinition> result = _handlers.get(0).getPipelets(project);
      if (_handlers.size() > 0) {
        // The first handler's result is copied, so putAll does not change the map that handler
        // returned.
        Map<String, PipeletDefinition> merged = new HashMap<String, PipeletDefinition>(result);
        for (int i = 1; i < _handlers.size(); ++i) {
          // Handlers are merged in extension order; when two return the same class name, the later
          // handler's definition wins.
          merged.putAll(_handlers.get(i).getPipelets(project));
        }
        return merged;
      } else {
        return result;
      }
    }
  }
}
