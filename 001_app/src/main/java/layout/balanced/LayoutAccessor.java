/*
 * Bundles a port constraint, a side and a router in one mutable holder that other code reads and
 * writes through static methods taking the holder as their first argument. The graph and settings
 * values can be replaced later, while the router is set only by the constructor.
 */
package layout.balanced;

import app.layout2.PortConstraint;
import app.layout2.Side;
import app.layout2.Router;

/**
 * Holds several layout relevant values, accessed through static accessors.
 */
class LayoutAccessor {

    private PortConstraint graph;
    private Side settings;
    private Router context;

    LayoutAccessor(PortConstraint graph, Side settings, Router context) {
        this.graph = graph;
        this.settings = settings;
        this.context = context;
    }

    static PortConstraint getGraph(LayoutAccessor accessor) {
        return accessor.graph;
    }

    /**
     * Returns the value it just stored, so a call can be used inside an expression.
     */
    static PortConstraint setGraph(LayoutAccessor accessor, PortConstraint graph) {
        accessor.graph = graph;
        return graph;
    }

    static Side setSettings(LayoutAccessor accessor, Side settings) {
        accessor.settings = settings;
        return settings;
    }

    static Side getSettings(LayoutAccessor accessor) {
        return accessor.settings;
    }

    static Router getContext(LayoutAccessor accessor) {
        return accessor.context;
    }

}
