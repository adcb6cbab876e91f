package io.graphml.input;

import java.io.IOException;

/**
 * Signals that deserialization of the current source document failed.
 *
 */
public class DeserializationException extends IOException {

  /**
   * Creates a new instance of this class <b>without</b> message.
   */
  public DeserializationException() {
  }

  /**
   * Creates a new instance of this class.
   *
   * @param message describes the problem
   */
  public DeserializationException(final String message) {
    super(message);
  }

  /**
   * Creates a new instance of this class.
   *
   * @param message describes the problem
   * @param ex      root cause
   */
  public DeserializationException(final String message, final Throwable ex) {
    // The cause is attached with initCause, because this superclass constructor takes only a
    // message.
    super(message);
    initCause(ex);
  }

  public static int singleMatch ;
}
