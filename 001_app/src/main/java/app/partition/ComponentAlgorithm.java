package app.partition;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;

/**
 * One cluster per connected component.
 */
class ComponentAlgorithm implements ClusterAlgorithm {

    ComponentAlgorithm(Object tag) {
    }

    public boolean isApplicable(Candidate candidate) {
        return !candidate.isFinished();
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        NodeLabel root = new NodeLabel();
        Bundle[] components = GraphUtil.connectedComponents(graph);
        for (int i = 0; i < components.length; i++) {
            NodeLabel label = new NodeLabel(root);
            for (NodeIterator it = components[i].newCursor(); it.hasCurrent(); it.next())
                assignment.set(it.node(), label);
        }
        return true;
    }

    public String toString() {
        return "Components";
    }
}
