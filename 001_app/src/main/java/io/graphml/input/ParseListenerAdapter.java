package io.graphml.input;

/**
 * This class provides empty default implementations that do nothing at all.
 * <p/>
 * Caution: all these default implementations do nothing. You have to override
 * all methods that you intend to do something.
 *
 * @see io.graphml.input.ParseListener
 */
public class ParseListenerAdapter implements ParseListener {
  public void onStart(final NodeEvent context) {
  }

  public void onEnd(final NodeEvent context) {
  }

  public void onElementStart(final NodeEvent context) {
  }

  public void onElementEnd(final NodeEvent context) {
  }

  public void onAttributeStart(final NodeEvent context) {
  }

  public void onAttributeEnd(final NodeEvent context) {
  }

  public void onNodeStart(final NodeEvent context) {
  }

  public void onNodeEnd(final NodeEvent context) {
  }

  /**
   * Only this callback declares the checked exception, so an override of it may throw
   * DeserializationException while the others may not.
   */
  public void onEdgeStart(final NodeEvent context) throws DeserializationException {
  }

  public void onEdgeEnd(final NodeEvent context) {
  }

  public void onGraphStart(final NodeEvent context) {
  }

  public void onGraphEnd(final NodeEvent context) {
  }

  public void onKeyStart(final NodeEvent context) {
  }

  public void onKeyEnd(final NodeEvent context) {
  }

  public void onDataStart(final NodeEvent context) {
  }

  public void onDataEnd(final NodeEvent context) {
  }
}
