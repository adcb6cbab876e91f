/*
 * For each parsed child element, offers port graphics, port geometry and port user data parsers in
 * that order. Each parser is added only when its type matches the element and the event is not
 * already handled.
 */
package app.graphml.realizer;

import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;

/**
 * A listener that adds handler implementations for port data elements.
 */
class RealizerDataRegistrar implements ChildParseListener {
    private final GraphMLHandler handler;

    RealizerDataRegistrar(GraphMLHandler handler) {
        this.handler = handler;
    }

    public void handleParse(ElementEvent event) {
        PortGraphicsParser pgsp = new PortGraphicsParser();

        // isHandled is rechecked before each candidate, so once the event counts as handled, the
        // parsers further down this method are not added.
        if ((!event.isHandled()) && pgsp.matchesType(event.getElement())) {
            event.addHandler(pgsp);
        }

        PortGeometryParser pgs2 = new PortGeometryParser();

        if ((!event.isHandled()) && pgs2.matchesType(event.getElement())) {
            event.addHandler(pgs2);
        }

        UserDataPortSerializer udps = new UserDataPortSerializer();

        if ((!event.isHandled()) && udps.matchesType(event.getElement())) {
            event.addHandler(udps);
        }
    }
}
