package org.eclipse.smila.designer.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import org.eclipse.smila.designer.json.ServerConnection.Method;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests {@link ServerConnection} against the server stand-in.
 */
public class ServerConnectionTest {

  /** The server stand-in. */
  private static JSONServer server;

  /** The connection to it. */
  private static ServerConnection connection;

  /**
   * Starts the server stand-in.
   * 
   * @throws Exception
   *           test fails
   */
  @BeforeClass
  public static void startServer() throws Exception {
    server = new JSONServer(0);
    connection = new ServerConnection("localhost", server.getPort());
  }

  /**
   * Stops the server stand-in.
   */
  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * Put, get, post and delete; a deleted path answers 404.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void putGetPostDelete() throws Exception {
    connection.putJSON("/crud", JSONObjectTest.parse("{'a':1}"));
    assertEquals(JSONObjectTest.parse("{'a':1}"), connection.getJSON("/crud"));
    assertEquals(JSONObjectTest.parse("{'b':[2]}"), connection.postJSON("/crud", JSONObjectTest.parse("{'b':[2]}")));
    assertEquals(JSONObjectTest.parse("{'b':[2]}"), connection.getJSON("/crud"));
    connection.delete("/crud");
    try {
      connection.getJSON("/crud");
      fail();
    } catch (final FileNotFoundException e) {
      assertTrue(e.getMessage().endsWith("/crud"));
    }
  }

  /**
   * Every "url" entry, in nested objects and arrays, is replaced with the object at that path.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void expandsNestedUrls() throws Exception {
    connection.putJSON("/leaf", JSONObjectTest.parse("{'leaf':true}"));
    connection.putJSON("/inner", JSONObjectTest.parse("{'inner':1,'child':{'url':'/leaf'}}"));
    connection.putJSON("/root",
      JSONObjectTest.parse("{'o':{'url':'/inner','keep':0},'a':[{'url':'/leaf'},[{'url':'/leaf'}],'url']}"));
    assertEquals(JSONObjectTest.parse("{'o':{'keep':0,'inner':1,'child':{'url':'/leaf'}},"
      + "'a':[{'leaf':true},[{'leaf':true}],'url']}"), connection.expand("/root"));
  }

  /**
   * An error code other than 404 gives {@link ServerConnectionException} with the server's JSON or text.
   * 
   * @throws Exception
   *           test fails
   */
  @Test
  public void errorsCarryServerAnswer() throws Exception {
    try {
      connection.execute("/bad", Method.PUT, "[1]".getBytes(StandardCharsets.UTF_8));
      fail();
    } catch (final ServerConnectionException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("/bad: 400: {message:\"Expected start of object"));
    }
    try {
      connection.execute("/bad", Method.OPTIONS, null);
      fail();
    } catch (final ServerConnectionException e) {
      assertEquals("/bad: 405: Method not allowed: OPTIONS", e.getMessage());
    }
  }
}
