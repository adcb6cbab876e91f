/*
 * Removes from a target graph the counterparts of the collected nodes. Each node is first checked
 * against the target's removal filter, when the target has one, and is then mapped into the
 * target. A non-null mapping is removed and, for createChild, recorded in a new NodeEdgeRemover
 * for that graph. The child therefore holds target-side nodes, not source nodes.
 */
package app.overlay;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Removes the mapped nodes from a target graph, optionally collecting them in a child collector.
 */
final class NodeEdgeRemover extends AbstractEdgeCollector {

    private final GraphEditor editor;

    NodeEdgeRemover(final GraphEditor editor, final Graph graph) {
        super(graph);
        this.editor = editor;
    }

    NodeEdgeRemover(final GraphEditor editor, final Graph graph, final Node firstNode) {
        super(graph, firstNode);
        this.editor = editor;
    }

    NodeEdgeRemover(final GraphEditor editor, final Graph graph, final Bundle bundle) {
        super(graph, bundle);
        this.editor = editor;
    }

    public ChildCollector createChild(final Graph target) {
        final NodeEdgeRemover copier = new NodeEdgeRemover(editor, target);
        removeNodes(target, copier);
        return copier;
    }

    public void remove(final Graph target) {
        removeNodes(target, null);
    }

    private void removeNodes(final Graph target, final NodeEdgeRemover copier) {
        final RemovalFilter filter = GraphEditor.getRemovalFilter(editor, target);
        final NodeIterator nodes = edges.newCursor();
        while (nodes.hasNext()) {
            // A null filter accepts every node. The filter is given the source node, not its
            // mapped counterpart.
            if (filter == null || filter.acceptRemoval(nodes.getFirst())) {
                final Node sourceNode = GraphEditor.mapNode(editor, sourceGraph, nodes.getFirst(), target);
                // Nodes with no counterpart in the target are skipped without error.
                if (sourceNode != null) {
                    target.removeNode(sourceNode);
                    if (copier != null) {
                        copier.addEdge(sourceNode);
                    }
                }
            }
            nodes.next();
            if (ConnectionEnd.flag) {
                break;
            }
        }
    }

}
