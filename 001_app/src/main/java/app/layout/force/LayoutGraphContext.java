/*
 * Query interface over the graph being laid out: node placements, edge routes, aggregate
 * statistics and the underlying layout graph.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;

public interface LayoutGraphContext {
    LayoutNodeView getPlacement(Node paramNode);

    EdgeRoute getEdgeRoute(Arc paramArc);

    int getEdgeCount();

    double getMinDistance();

    double getMaxDistance();

    double getMeanDisplacement();

    double getTotalMass();

    /**
     * Returned as a double, so callers can divide by it directly.
     */
    double getNodeCount();

    double getMaxForce();

    double getEnergy();

    double getTemperature();

    ReadablePosition getCenter();

    int getPartitionCount();

    LayoutGraph getLayoutGraph();
}
