/*
 * Strategy that initializes from a points-to state, then reports its result.
 */
package alias.unify;

import app.graph.NodeList;

public interface LayoutStrategy {
    void initialize(PointsToState graph);

    NodeList getResult();
}
