package app.graph.route;

import app.graph.Arc;
import app.graph.Node;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * Wrapper for a plain or routed node or arc item.  These
 * objects keep a reference to their native item and the
 * optional route data.
 */
class ItemWrapper implements SweepHandler {

    private static final byte ROUTED_EDGE = 0;
    private static final byte PLAIN_NODE = 1;
    private static final byte PLAIN_EDGE = 2;
    private static final byte ROUTED_NODE = 3;

    /**
     * Always false for node wrappers; only the arc constructor sets it.
     */
    private final boolean reversed;
    private final SweepHandler handler;
    private final Object item;
    private final byte kind;
    private DoubleRect route;

    /**
     * Creates a new wrapper.
     *
     * @param handler  the wrapped handler
     * @param item     the native item
     * @param route    the node route data, or <code>null</code>
     *                 if there is no route data
     */
    ItemWrapper(SweepHandler handler, Node item,
            DoubleRect route) {
        this.handler = handler;
        this.item = item;
        reversed = false;
        // The kind follows from the route alone: a null route makes a plain item, anything else a
        // routed one. It never changes afterwards.
        kind = route != null? ROUTED_NODE : PLAIN_NODE;
        this.route = route;
    }

    /**
     * Creates a new wrapper.
     *
     * @param handler  the wrapped handler
     * @param item the native item
     * @param reversed indicates if the source and target are reversed
     * @param route  the arc route data, or <code>null</code>
     *               if there is no route data
     */
    ItemWrapper(SweepHandler handler, Arc item, boolean reversed,
            DoubleRect route) {
        this.handler = handler;
        this.item = item;
        this.reversed = reversed;
        kind = route != null? ROUTED_EDGE : PLAIN_EDGE;
        this.route = route;
    }

    /**
     * Gets the bounds of the wrapped handler.
     *
     * @return    the bounds
     */
    public Rect getBounds() {
        // Bounds come from the wrapped handler, not from the route data.
        return handler.getBounds();
    }

    /**
     * Gets the route data.
     *
     * @return    the route data, or <code>null</code>
     */
    public DoubleRect getRoute() {
        return route;
    }

    boolean isPlainNode() {
        return kind == PLAIN_NODE;
    }

    boolean isRoutedNode() {
        return kind == ROUTED_NODE;
    }

    boolean isRoutedEdge() {
        return kind == ROUTED_EDGE;
    }

    boolean isPlainEdge() {
        return kind == PLAIN_EDGE;
    }

    boolean isReversed() {
        return reversed;
    }

    /**
     * A Node or an Arc, matching the constructor used; the is-methods tell which.
     */
    Object getItem() {
        return item;
    }

}
