package io.graphml.input;

import java.util.EventObject;

import org.w3c.dom.Element;

/**
 * Event object carrying a deserialization context and an XML element.
 * 
 */
public class NodeEvent extends EventObject {
  /**
   * Both fields are fixed at construction. Null is not rejected here, so either getter may return
   * null.
   */
  private final DeserializationContext context;
  private final Element element;

  /**
   * Creates a new instance of NodeEvent.
   * @param source Object triggering this type of event
   * @param context the context of the current deserializing event.
   * @param element the XML element of this event.
   */
  public NodeEvent(Object source, DeserializationContext context, Element element) {
    super(source);
    this.context = context;
    this.element = element;
  }

  public DeserializationContext getContext() {
    return context;
  }

  public Element getElement(){
  	return element;
  }
}
