package app.graphml.realizer;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ElementEventListener;

/**
 * Adds a {@link ComponentMarkupParser} to unhandled element events
 * whose element it accepts.
 */
class ComponentMarkupHandler implements ElementEventListener {

  final private GraphMLHandler outer;

  ComponentMarkupHandler(GraphMLHandler outer) { this.outer = outer;}

  public void apply(ElementEvent evt) {
    Element el = evt.getElement();

    final ComponentMarkupParser cch = new ComponentMarkupParser();
    // Events already handled keep their handlers; only elements the parser accepts get one added.
    if(!evt.isHandled() && cch.canHandle(el)) {
      evt.addHandler(cch);
    }
  }
}
