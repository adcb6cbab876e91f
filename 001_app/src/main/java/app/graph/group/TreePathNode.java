/*
 * Pairs a graph with a node and climbs the nesting of graphs: getParent goes from the element's
 * graph to its tree node through GraphContext. pathTo collects a child and then each owning node
 * outward. clearSelectionUnder empties a node's child graph, then removes the arcs touching it at
 * each level upward.
 */
package app.graph.group;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;

/**
 * Simple structure to hold an association between a graph and a node. Includes utility functions for walking up
 * the tree of nested graphs.
 */
class TreePathNode {
    Graph node;
    Node element;
    private final GraphContext context;

    TreePathNode(GraphContext context, Graph node, Node element) {
        this.context = context;
        this.node = node;
        this.element = element;
    }

    Graph getGraph() {
        return element != null ? element.getGraph() : null;
    }

    TreePathNode getParent() {
        Graph g;
        return (g = getGraph()) != null ? GraphContext.treeNodeOf(context, g) : null;
    }

    Graph getNode() {
        return node;
    }

    Node getElement() {
        return element;
    }

    /**
     * The bundle starts with the child and then adds the owning node of each enclosing graph. The
     * climb stops on reaching this graph or the root graph.
     */
    Bundle pathTo(Node child) {
        if (child.getGraph() == node) {
            Bundle temp = new Bundle();
            temp.add(child);
            return temp;
        }
        Graph g = child.getGraph();
        Bundle path = new Bundle();
        path.add(child);
        while (g != node) {
            if (g == context.getRootNode()) {
                break;
            }
            path.add(context.getNodeOf(g));
            g = context.getParentGraph(g);
        }
        if (g == null) {
            path = null;
        }
        return path;
    }

    void clearSelectionUnder(Node n) {
        if (context.hasChildGraph(n)) {
            Graph ng = context.getChildGraph(n);
            ng.clear();
            context.detachChildGraph(n);
            clearSelectionUnder(n);
            return;
        }
        Node child = getElement();
        TreePathNode parent = getParent();
        // At each level, arcs linked to the current element with either end at n are removed from
        // that element's graph; the walk then moves to the parent's element until there is no
        // parent.
        while (parent != null) {
            Graph g = child.getGraph();
            ArcIterator cursor = child.newLinkedCursor();
            while (cursor.hasNext()) {
                Arc a = cursor.current();
                EdgeEnds ends = GraphContext.endsOf(context, a);
                if (ends != null && (ends.getFirst() == n || ends.getSecond() == n)) {
                    g.removeArc(a);
                }
                cursor.advance();
            }
            child = parent.getElement();
            parent = parent.getParent();
        }
    }
}
