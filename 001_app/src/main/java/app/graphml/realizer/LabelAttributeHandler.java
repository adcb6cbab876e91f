package app.graphml.realizer;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ElementEventListener;
import graphml.io.EventScope;
import io.graphml.util.ScopeUtil;

/**
 * Adds a {@link LabelAttributeParser} to unhandled label scoped element
 * events whose attributes it accepts.
 */
class LabelAttributeHandler implements ElementEventListener {

  final private GraphMLHandler outer;

  LabelAttributeHandler(GraphMLHandler outer) { this.outer  = outer; }

  /**
   * Attaches a new LabelAttributeParser only to events that no other listener has handled, that
   * ScopeUtil places within label scope, and whose attributes the parser accepts.
   */
  public void apply(final ElementEvent evt) {
    Element e = evt.getElement();
    // A fresh parser is built for every event, including ones it does not join.
    final LabelAttributeParser lml = new LabelAttributeParser();
    if(!evt.isHandled() && ScopeUtil.isInScope(e, EventScope.LABEL) && lml.canHandle(e.getAttributes())) {
      evt.addHandler(lml);
    }
  }
}
