/*
 * Parse listener that adds a node-realizer child handler to each parsed element that no other
 * listener has handled and that the serializer accepts.
 */
package app.graphml.realizer;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;

class ElementDataAttacher implements ChildParseListener {
  private final GraphMLHandler owner;

  ElementDataAttacher(GraphMLHandler owner) {
    this.owner = owner;
  }

  public void handleParse(ElementEvent evt) {
    Element item = evt.getElement();
    // A new serializer is created for every event, even when it is not added as a handler.
    NodeRealizerChildSerializer serializer = new NodeRealizerChildSerializer();
    if (!evt.isHandled() && serializer.accepts(item)) {
      evt.addHandler(serializer);
    }
  }
}
