package org.eclipse.smila.designer.json;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;

/**
 * Connection with SMILA server.
 */
public final class ServerConnection {

  /**
   * Name of the URL field.
   */
  public static final String URL_KEY = "url";

  /**
   * Methods to be used for HTTP requests.
   * 
   */
  public enum Method {

    /** OPTIONS. */
    OPTIONS,
    /** GET. */
    GET,
    /** HEAD. */
    HEAD,
    /** POST. */
    POST,
    /** PUT. */
    PUT,
    /** DELETE. */
    DELETE,
    /** TRACE. */
    TRACE
  }

  private final String host;

  private final int port;

  /**
   * Initiates a connection.
   * 
   * @param host
   *          Hostname or IP.
   * @param port
   *          Port.
   */
  public ServerConnection(final String host, final int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * @return Host.
   */
  public String getHost() {
    return host;
  }

  /**
   * @return Port.
   */
  public int getPort() {
    return port;
  }

  /**
   * Fetches the JSONObject behind a URL and returns expanded JSONObject.
   * 
   * @see #expand(JSONObject)
   * @param url
   *          -
   * @return Expanded JSONObject of URL.
   * @throws IOException
   *           -
   */
  public JSONObject expand(final String url) throws IOException {
    return expand(getJSON(url));
  }

  /**
   * Fetches all URLs in a JSONObject and replaces them with the fetched JSONObjects.
   * 
   * @param object
   *          -
   * @return The expanded JSONObject.
   * @throws IOException
   *           -
   */
  public JSONObject expand(final JSONObject object) throws IOException {
    for (final Map.Entry<String, Object> entry : object) {
      if (entry.getValue() instanceof JSONObject) {
        expand((JSONObject) entry.getValue());
      } else if (entry.getValue() instanceof JSONArray) {
        expand((JSONArray) entry.getValue());
      }
    }
    final Object url = object.remove(ServerConnection.URL_KEY);
    if (url instanceof String) {
      object.putAll(getJSON((String) url));
    }
    return object;
  }

  /**
   * Fetches all URLs contained in JSONObjects in the array or sub-arrays and replaces them with the fetched
   * JSONObjects.
   * 
   * @param array
   *          -
   * @throws IOException
   *           -
   */
  private void expand(final JSONArray array) throws IOException {
    for (final Object value : array) {
      if (value instanceof JSONObject) {
        expand((JSONObject) value);
      } else if (value instanceof JSONArray) {
        expand((JSONArray) value);
      }
    }
  }

  /**
   * Sends a DELETE request to the path.
   * 
   * @param path
   *          -
   * @throws IOException
   *           -
   */
  public void delete(final String path) throws IOException {
    execute(path, Method.DELETE, null);
  }

  /**
   * Sends a PUT request with an JSON object as body to the path.
   * 
   * @param path
   *          -
   * @param object
   *          -
   * @throws IOException
   *           -
   */
  public void putJSON(final String path, final JSONObject object) throws IOException {
    execute(path, Method.PUT, object.toByteArray(), false);
  }

  /**
   * Sends a POST request with an JSON object as body to the path.
   * 
   * @param path
   *          -
   * @param object
   *          -
   * @return Response body.
   * @throws IOException
   *           -
   */
  public JSONObject postJSON(final String path, final JSONObject object) throws IOException {
    return execute(path, Method.POST, object.toByteArray(), true);
  }

  /**
   * Sends a GET request to the path.
   * 
   * @param path
   *          -
   * @return Response body.
   * @throws IOException
   *           -
   */
  public JSONObject getJSON(final String path) throws IOException {
    return execute(path, Method.GET, null, true);
  }

  /**
   * Sends a request with the given body with a registered method.
   * 
   * @param path
   *          -
   * @param method
   *          -
   * @param requestBody
   *          Request body. May be null.
   * @return Response body.
   * @throws IOException
   *           -
   */
  public JSONObject getJSON(final String path, final Method method, final byte[] requestBody) throws IOException {
    return execute(path, method, requestBody, true);
  }

  /**
   * Sends a request with the given body with a registered method.
   * 
   * @param path
   *          -
   * @param method
   *          -
   * @param requestBody
   *          Request body. May be null.
   * @throws IOException
   *           -
   */
  public void execute(final String path, final Method method, final byte[] requestBody) throws IOException {
    execute(path, method, requestBody, false);
  }

  /**
   * Sends a request with the given body with a registered method.
   * 
   * @param path
   *          -
   * @param method
   *          -
   * @param requestBody
   *          Request body. May be null.
   * @param parseResponseBody
   *          If true, read and return JSONObject.
   * @return Response body.
   * @throws IOException
   *           -
   */
  private JSONObject execute(final String path, final Method method, final byte[] requestBody,
          final boolean parseResponseBody) throws IOException {
    final URL url = new URL("http", host, port, path);
    final URLConnection connection = url.openConnection();
    if (connection instanceof HttpURLConnection) {
      final HttpURLConnection con = (HttpURLConnection) connection;
      con.setRequestProperty("Accept", "application/json");
      con.setAllowUserInteraction(false);
      con.setUseCaches(false);
      con.setInstanceFollowRedirects(false);
      con.setRequestProperty("Connection", "keep-alive");
      if (method != null) {
        con.setRequestMethod(method.toString());
      } else if (requestBody != null) {
        con.setRequestMethod(Method.POST.toString());
      }
      if (requestBody != null) {
        con.setDoOutput(true);
      }
      con.connect();
      if (requestBody != null) {
        final OutputStream out = con.getOutputStream();
        try {
          out.write(requestBody);
        } finally {
          out.close();
        }
      }
      // check response code and throw if needed
      final int responseCode = con.getResponseCode();
      if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
        final InputStream in = con.getErrorStream();
        try {
          if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            while ((in != null) && (in.read() >= 0)) {
              // empty buffer
            }
            throw new FileNotFoundException(url.toString());
          }
          if (in == null) {
            throw new ServerConnectionException(path, responseCode, responseCode + " (" + con.getResponseMessage() + ')');
          }
          // parse JSON error message if possible
          final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          int i;
          while ((i = in.read()) >= 0) {
            bytes.write(i);
          }
          final byte[] array = bytes.toByteArray();
          try {
            throw new ServerConnectionException(path, responseCode, new JSONObject(new JsonFactory()
                    .createJsonParser(array)));
          } catch (final JsonParseException e) {
            throw new ServerConnectionException(path, responseCode, new String(array, "ISO-8859-1"));
          }
        } finally {
          if (in != null) {
            in.close();
          }
        }
      }
      final InputStream in = con.getInputStream();
      try {
        if (!parseResponseBody) {
          return null;
        }
        try {
          return new JSONObject(new JsonFactory().createJsonParser(in));
        } catch (final JsonParseException e) {
          // copy location information for exception rethrow
          final JsonLocation location = e.getLocation();
          throw new JsonParseException(
                  "Could not parse JSON response from server: "
                          + e.getMessage().replace("\n at " + location.toString(), ""),
                  new JsonLocation(path, location.getByteOffset(), location.getCharOffset(), location.getLineNr(),
                          location.getColumnNr()), e.getCause());
        }
      } finally {
        while (in.read() >= 0) {
          // empty buffer
        }
        in.close();
      }
    } else {
      throw new IOException("Unknown connection type: " + connection.getClass());
    }
  }
}
