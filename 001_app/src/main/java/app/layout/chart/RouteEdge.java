/*
 * Sweep item for an Arc together with a Vertex, whose sweep bounds are the endpoint rectangle; it
 * also holds a direction rectangle and an index. Other sweep handlers can be attached: addListener
 * creates the list on first use, clearListeners drops it, and getListeners returns null until a
 * handler is added or after clearing.
 */
package app.layout.chart;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Arc;
import app.layout2.Vertex;
import java.util.ArrayList;

class RouteEdge implements SweepHandler {
    private final Rect endpoint;
    private final Arc edge;
    private final DoubleRect direction;
    private final Vertex layer;
    private final int index;
    private ArrayList listeners;

    RouteEdge(Arc edge, Vertex layer, Rect endpoint, DoubleRect direction, int index) {
        this.edge = edge;
        this.layer = layer;
        this.endpoint = endpoint;
        this.direction = direction;
        this.index = index;
    }

    Arc getEdge() {
        return this.edge;
    }

    Vertex getLayer() {
        return this.layer;
    }

    DoubleRect getDirection() {
        return this.direction;
    }

    int getIndex() {
        return this.index;
    }

    void addListener(SweepHandler b) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(b);
    }

    void clearListeners() {
        this.listeners = null;
    }

    ArrayList getListeners() {
        return this.listeners;
    }

    public Rect getBounds() {
        return this.endpoint;
    }
}
