package org.eclipse.smila.designer.pipelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * Tests the registry with the handler contributed in {@code plugin.xml}.
 */
public class PipeletRegistryTest {

  /**
   * The handler reads the project's {@code pipelets.json}.
   */
  @Test
  public void findsPipeletsOfProject() {
    final Map<String, PipeletDefinition> pipelets =
      PipeletRegistry.INSTANCE.getPipelets(() -> new File("examples/pipelets-project").getAbsoluteFile().toURI());
    assertEquals(2, pipelets.size());
    final PipeletDefinition pipelet = pipelets.get("org.example.pipelets.LanguageFilterPipelet");
    assertEquals("org.example.pipelets.LanguageFilterPipelet", pipelet.getClassName());
    assertEquals("Languages to keep.", pipelet.getParameterDescription().getKeys().get("languages").getDescription());
  }

  /**
   * A project without {@code pipelets.json} has no pipelets.
   */
  @Test
  public void findsNoneWithoutFile() {
    assertTrue(PipeletRegistry.INSTANCE.getPipelets(() -> new File("examples").getAbsoluteFile().toURI()).isEmpty());
  }
}
