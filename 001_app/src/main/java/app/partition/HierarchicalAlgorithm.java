package app.partition;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Two levels: a cluster per connected component, and in it a cluster per node of degree above one
 * with the leaves that hang at it.
 */
class HierarchicalAlgorithm implements ClusterAlgorithm {

    HierarchicalAlgorithm(Object tag) {
    }

    public boolean isApplicable(Candidate candidate) {
        return !candidate.isFinished();
    }

    public boolean apply(Graph graph, IntMap assignment, Candidate candidate) {
        NodeLabel root = new NodeLabel();
        Bundle[] components = GraphUtil.connectedComponents(graph);
        for (int i = 0; i < components.length; i++) {
            NodeLabel component = new NodeLabel(root);
            for (NodeIterator it = components[i].newCursor(); it.hasCurrent(); it.next()) {
                Node n = it.node();
                if (n.getDegree() != 1)
                    assignment.set(n, new NodeLabel(component));
            }
            for (NodeIterator it = components[i].newCursor(); it.hasCurrent(); it.next()) {
                Node n = it.node();
                if (n.getDegree() == 1) {
                    Node hub = n.getFirstOut() != null ? n.getFirstOut().getTarget() : n.getFirstIn().getSource();
                    Object label = assignment.get(hub);
                    assignment.set(n, label != null && hub.getDegree() != 1 ? label : new NodeLabel(component));
                }
            }
        }
        return true;
    }

    public String toString() {
        return "Hierarchical";
    }
}
