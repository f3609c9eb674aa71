package org.eclipse.smila.designer.json;

import java.io.IOException;

/**
 * Error answer of the server: a response code of 400 or above, other than 404.
 */
public final class ServerConnectionException extends IOException {

  /** For serialization. */
  private static final long serialVersionUID = 1L;

  /**
   * Creates an exception from the server's JSON error object.
   * 
   * @param path
   *          path of the request.
   * @param responseCode
   *          HTTP response code.
   * @param error
   *          JSON error object sent by the server.
   */
  public ServerConnectionException(final String path, final int responseCode, final JSONObject error) {
    this(path, responseCode, error.toString());
  }

  /**
   * Creates an exception from the server's error text.
   * 
   * @param path
   *          path of the request.
   * @param responseCode
   *          HTTP response code.
   * @param error
   *          error text sent by the server.
   */
  public ServerConnectionException(final String path, final int responseCode, final String error) {
    super(path + ": " + responseCode + ": " + error);
  }
}
