package org.eclipse.smila.designer.json;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the JSON server that {@link ServerConnection} talks to: a small HTTP server on a loopback port that
 * keeps JSON objects by path. {@code PUT} stores the body, {@code GET} answers what is stored, {@code POST} stores the
 * body and answers what is now stored, {@code DELETE} removes. A path that holds nothing answers 404, a body that is no
 * JSON object 400 with a JSON object telling what was wrong, any other method 405 with a text body.
 */
public final class JSONServer {

  /** The HTTP server. */
  private final HttpServer server;

  /** The stored objects by path. Only the server's dispatcher thread uses it. */
  private final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();

  /**
   * Starts the server.
   * 
   * @param port
   *          loopback port, 0 for a free one
   * @throws IOException
   *           if the port cannot be bound
   */
  public JSONServer(final int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /**
   * @return the port the server listens on.
   */
  public int getPort() {
    return server.getAddress().getPort();
  }

  /**
   * Stops the server.
   */
  public void stop() {
    server.stop(0);
  }

  /**
   * Answers a request.
   * 
   * @param exchange
   *          the request and its response
   * @throws IOException
   *           if the answer cannot be sent
   */
  private void handle(final HttpExchange exchange) throws IOException {
    final String path = exchange.getRequestURI().getPath();
    final String method = exchange.getRequestMethod();
    try {
      if ("GET".equals(method) || "DELETE".equals(method)) {
        final JSONObject stored = "GET".equals(method) ? objects.get(path) : objects.remove(path);
        if (stored == null) {
          send(exchange, 404, null);
        } else {
          send(exchange, 200, "GET".equals(method) ? stored.toByteArray() : null);
        }
      } else if ("PUT".equals(method) || "POST".equals(method)) {
        final JSONObject body;
        try {
          body = new JSONObject(new JsonFactory().createJsonParser(exchange.getRequestBody()));
        } catch (final JsonParseException e) {
          final JSONObject error = new JSONObject();
          error.put("message", e.getMessage());
          send(exchange, 400, error.toByteArray());
          return;
        }
        objects.put(path, body);
        send(exchange, 200, "POST".equals(method) ? body.toByteArray() : null);
      } else {
        send(exchange, 405, ("Method not allowed: " + method).getBytes(StandardCharsets.UTF_8));
      }
    } finally {
      exchange.close();
    }
  }

  /**
   * Sends a response.
   * 
   * @param exchange
   *          the request and its response
   * @param code
   *          the response code
   * @param body
   *          the body, {@code null} for none
   * @throws IOException
   *           if it cannot be sent
   */
  private static void send(final HttpExchange exchange, final int code, final byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
    if (body != null) {
      final OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    }
  }
}
