/*
 * Builds Wrapper objects for an arc end from normalized coordinates, an index, or defaults.
 */
package app.layout2;

import app.graph.Arc;

public interface RouteFactory {

    public Wrapper createFromBounds(Arc r, boolean isOut, double xNorm, double yNorm, int publicTag);

    public Wrapper createFromIndex(Arc r, boolean isOut, int publicTag);

    public Wrapper createDefault();
}
