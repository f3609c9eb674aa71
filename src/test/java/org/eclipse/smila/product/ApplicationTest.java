package org.eclipse.smila.product;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.equinox.launcher.Main;
import org.junit.Test;

/**
 * Starts the product through the launcher.
 */
public class ApplicationTest {

  /**
   * The platform's options are taken, the other arguments are printed one a line.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void printsArgumentsLeftByPlatform() throws Exception {
    final PrintStream out = System.out;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    final int code;
    try {
      code = new Main().run(new String[] { "-application", Application.class.getName(), "-data", "workspace",
        "-configuration", "configuration", "-clean", "one", "-consoleLog", "two" });
    } finally {
      System.setOut(out);
    }
    assertEquals(0, code);
    assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), bytes.toString("UTF-8"));
  }
}
