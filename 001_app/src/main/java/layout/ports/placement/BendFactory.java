package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.PortConstraint;

/**
 * Makes the bend nodes of an arc that spans several rows and the arcs between them
 * ({@link EdgeRouter}, {@link MiriRaStage}).
 */
interface BendFactory {
    /**
     * A bend node of the arc in the given row, on the preferred side.
     */
    Node createDummy(Row row, Arc arc, Layer preferred);

    /**
     * An arc from source to target standing for a piece of the original, flagged where it starts
     * at the original's source or ends at its target.
     */
    Arc connect(Node source, Node target, Arc original, boolean atSource, boolean atTarget);

    /**
     * Records that the arc runs within one layer ({@link SameLayerEdgeRouter} routes it).
     */
    void markSameLayerEdge(Arc arc);

    /**
     * Drops the port constraints of the arc's two ends.
     */
    void clearPortConstraints(Arc arc);

    /**
     * Gives the arc's source end (atSource) or target end the port constraint.
     */
    void setPortConstraint(Arc arc, boolean atSource, PortConstraint constraint);
}
