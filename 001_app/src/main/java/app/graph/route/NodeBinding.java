/*
 * Immutable pairing of a side with a candidate point, constructible only inside this class.
 */
package app.graph.route;

import app.layout2.Side;

class NodeBinding {
	
    final CandidatePoint node;
    final Side graph;

    private NodeBinding(Side graph, CandidatePoint node) {
        this.graph = graph;
        this.node = node;
    }

}
