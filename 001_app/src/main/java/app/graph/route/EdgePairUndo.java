/*
 * Takes an arc, and optionally a second one, out of a graph and puts them back as a pair.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.Graph;

class EdgePairUndo {

    private final Arc edge;
    private final Arc secondEdge;
    private final Graph graph;

    private EdgePairUndo(Graph graph, Arc edge, Arc secondEdge) {
        this.edge = edge;
        this.secondEdge = secondEdge;
        this.graph = graph;
    }

    void reinsert() {
        this.graph.reInsertEdge(this.edge);
        // The second arc is reinserted only while it is absent, so calling this when it is already
        // in the graph leaves it alone.
        if (this.secondEdge != null && !this.graph.containsArc(this.secondEdge)) {
            this.graph.reInsertEdge(this.secondEdge);
        }
    }

    void remove() {
        // The first arc is removed without a check, whereas the second arc is removed only while
        // the graph still contains it.
        this.graph.removeEdge(this.edge);
        if (this.secondEdge != null && this.graph.containsArc(this.secondEdge)) {
            this.graph.removeEdge(this.secondEdge);
        }
    }

    EdgePairUndo(Graph graph, Arc edge, Arc secondEdge, MappedPositionComparator comparator) {
        this(graph, edge, secondEdge);
    }

    static Arc getEdge(EdgePairUndo undo) {
        return undo.edge;
    }
}
