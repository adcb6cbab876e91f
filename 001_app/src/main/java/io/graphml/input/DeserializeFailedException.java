package io.graphml.input;

/**
 * Signals that a deserialization could not be processed.
 *
 */
public class DeserializeFailedException extends DeserializationException {

  /**
   * Creates a new instance of this class <b>without</b> message.
   */
  public DeserializeFailedException() {
  }

  /**
   * Creates a new instance of this class.
   *
   * @param message describes the problem
   */
  public DeserializeFailedException(final String message) {
    super(message);
  }

  /**
   * Creates a new instance of this class.
   *
   * @param message describes the problem
   * @param ex      root cause
   */
  public DeserializeFailedException(final String message, final Exception ex) {
    // Unlike its parent, the cause here is typed as Exception rather than Throwable.
    super(message, ex);
  }
}
