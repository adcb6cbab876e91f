/*
 * Pairs a rectangle with an arbitrary payload object, both held in package-visible final fields
 * and also exposed through getters.
 */
package app.graph.route;

import app.geom.Rect;

public class WeightedEntry implements RequestData {

    final Rect bounds;
    final Object payload;

    public WeightedEntry(Rect bounds, Object payload) {
        this.bounds = bounds;
        this.payload = payload;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public Object getPayload() {
        return this.payload;
    }
}
