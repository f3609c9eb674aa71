package org.eclipse.smila.designer.pipelets;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.smila.designer.json.JSONObject;

/**
 * Finds the pipelets defined in the file {@value PipeletRegistry#FILE_NAME} at the root of a project, whose entry
 * {@value PipeletRegistry#KEY_PIPELETS} holds the definitions indexed by full class name.
 */
public final class JsonFilePipeletHandler implements PipeletHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, PipeletDefinition> getPipelets(final IProject project) {
    final Map<String, PipeletDefinition> pipelets = new HashMap<String, PipeletDefinition>();
    final File file = new File(new File(project.getLocationURI()), PipeletRegistry.FILE_NAME);
    if (file.isFile()) {
      try (InputStream in = Files.newInputStream(file.toPath())) {
        final JSONObject definitions =
          new JSONObject(new JsonFactory().createJsonParser(in)).asObject(PipeletRegistry.KEY_PIPELETS, false);
        if (definitions != null) {
          for (final String className : definitions.keySet()) {
            pipelets.put(className, new PipeletDefinition(definitions.asObject(className, false)));
          }
        }
      } catch (final IOException e) {
        throw new IllegalStateException("Cannot read " + file, e);
      }
    }
    return pipelets;
  }
}
