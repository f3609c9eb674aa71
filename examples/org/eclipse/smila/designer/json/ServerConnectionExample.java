package org.eclipse.smila.designer.json;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Example: stores two objects on the server stand-in, one pointing at the other with {@code "url"}, expands it,
 * deletes one and shows the 404.
 */
public final class ServerConnectionExample {

  /**
   * Static class.
   */
  private ServerConnectionExample() {
  }

  /**
   * Runs the example.
   * 
   * @param args
   *          unused
   * @throws IOException
   *           if a request fails
   */
  public static void main(final String[] args) throws IOException {
    final JSONServer server = new JSONServer(0);
    try {
      final ServerConnection connection = new ServerConnection("localhost", server.getPort());
      final JSONObject target = new JSONObject();
      target.put("name", "target");
      target.put("size", 2);
      connection.putJSON("/objects/target", target);
      final JSONObject link = new JSONObject();
      link.put(ServerConnection.URL_KEY, "/objects/target");
      final JSONObject source = new JSONObject();
      source.put("name", "source");
      source.put("link", link);
      connection.putJSON("/objects/source", source);
      System.out.println(connection.expand("/objects/source").toPrettyString());
      connection.delete("/objects/target");
      try {
        connection.getJSON("/objects/target");
      } catch (final FileNotFoundException e) {
        System.out.println("after delete: 404 " + e.getMessage());
      }
    } finally {
      server.stop();
    }
  }
}
