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
  public void onStart(final LayoutContext2 context) {
  }

  public void onEnd(final LayoutContext2 context) {
  }

  public void onElementStart(final LayoutContext2 context) {
  }

  public void onElementEnd(final LayoutContext2 context) {
  }

  public void onAttributeStart(final LayoutContext2 context) {
  }

  public void onAttributeEnd(final LayoutContext2 context) {
  }

  public void onNodeStart(final LayoutContext2 context) {
  }

  public void onNodeEnd(final LayoutContext2 context) {
  }

  /**
   * Only this callback declares the checked exception, so an override of it may throw
   * DeserializationException while the others may not.
   */
  public void onEdgeStart(final LayoutContext2 context) throws DeserializationException {
  }

  public void onEdgeEnd(final LayoutContext2 context) {
  }

  public void onGraphStart(final LayoutContext2 context) {
  }

  public void onGraphEnd(final LayoutContext2 context) {
  }

  public void onKeyStart(final LayoutContext2 context) {
  }

  public void onKeyEnd(final LayoutContext2 context) {
  }

  public void onDataStart(final LayoutContext2 context) {
  }

  public void onDataEnd(final LayoutContext2 context) {
  }
}
