package app.graphml.realizer;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;

/**
 * A listener that adds handler implementations for element nodes.
 */
class ElementHandlerRegistrar implements ChildParseListener {
    private final GraphMLHandler handler;

    ElementHandlerRegistrar(GraphMLHandler handler) {
        this.handler = handler;
    }

    /**
     * A new ElementHandler is created for every event. It is added only if the element is still
     * unhandled and the handler accepts it.
     */
    public void handleParse(ElementEvent element) {
        Element e = element.getElement();
        // find out if there is a parser for this element
        ElementHandler elementParser = new ElementHandler(null);

        if ((!element.isHandled()) && (elementParser.accepts(e))) {
            element.addHandler(elementParser);
        }
    }
}
