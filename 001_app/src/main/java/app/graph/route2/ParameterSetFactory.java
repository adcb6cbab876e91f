package app.graph.route2;

import app.graph.Arc;

/**
 * The helper that merges parallel edges: the edges from one source to one target stand for one
 * merged edge, represented by the first of them in the source's out list.
 */
class ParameterSetFactory {

    /** The first out arc of the arc's source that runs to the same target (the arc itself when it is the only one). */
    Arc representativeArc(Arc arc) {
        for (Arc a = arc.getSource().getFirstOut(); a != null; a = a.getNextSource()) {
            if (a.getTarget() == arc.getTarget()) {
                return a;
            }
        }
        return arc;
    }
}
