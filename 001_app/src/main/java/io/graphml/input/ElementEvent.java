package io.graphml.input;

import java.util.EventObject;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Information event about an element that is about to be deserialized.
 *
 */
public final class ElementEvent extends EventObject {
  private final DeserializationContext context;
  private final Element element;
  private final List handlers;
  private boolean handled;

  /**
   * Creates a new instance of this class.
   *
   * @param source    source
   * @param context   current context
   * @param element   element
   * @param overrides list that receives added handlers
   */
  public ElementEvent(final Object source, final DeserializationContext context, final Element element, List overrides) {
    super(source);
    this.context = context;
    this.element = element;
    // The list is stored, not copied, so added handlers show up directly in the caller's list.
    this.handlers = overrides;
  }

  /**
   * Adds the given handler to the list of overrides and marks this
   * event as handled.
   *
   * @param handler handler
   */
  public void addHandler(final DeserializationHandler handler) {
    // Any added handler marks the event handled; setHandled(false) afterwards can clear the flag
    // again while the handler stays in the list.
    setHandled(true);
    handlers.add(handler);
  }

  /**
   * Returns the current element.
   *
   * @return element
   */
  public Element getElement() {
    return element;
  }

  /**
   * Returns whether this event has been handled.
   *
   * @return handled state
   */
  public boolean isHandled() {
    return handled;
  }

  /**
   * Sets whether this event has been handled.
   *
   * @param handled handled state
   */
  public void setHandled(final boolean handled) {
    this.handled = handled;
  }

  /**
   * Returns the context for the current element.
   *
   * @return context
   */
  public DeserializationContext getContext() {
    return context;
  }
}
