package app.graph.route;

import app.graph.Arc;

/**
 * An edge as a label placement orders it: DescendingScoreComparator ranks label edges by the score
 * of their edge.
 */
final class LabelEdge {
    private final Arc edge;

    LabelEdge(Arc edge) {
        this.edge = edge;
    }

    static Arc getEdge(LabelEdge labelEdge) {
        return labelEdge.edge;
    }
}
