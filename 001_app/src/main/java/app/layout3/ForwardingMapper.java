package app.layout3;

import app.graph.Arc;

/**
 * Forwards all mirror() calls to the graph's face neighbour lookup.
 */

class ForwardingMapper implements EdgeMirror {
    private final LayoutGraph graph;
    ForwardingMapper(LayoutGraph graph) {
        this.graph=graph;
    }
    /**
     * Nothing is cached, so every call reads the graph's current face neighbour.
     */
    public Arc mirror(Arc arc) {
        return graph.getFaceNeighbour(arc);
    }
}
