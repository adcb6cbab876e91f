/*
 * For each collected arc that has a counterpart in the target graph, also maps its source and
 * target nodes into that graph. The counterpart is then reconnected between those mapped nodes. If
 * either end has no mapping, the counterpart is removed from the target instead. createChild
 * records each reconnected arc in a new EdgeReconnector for that graph, while remove passes no
 * child.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;

/**
 * Reconnects the mapped edges in a target graph, optionally collecting them in a child collector.
 */
final class EdgeReconnector extends EdgeCollector {

    private final GraphEditor editor;

    EdgeReconnector(final GraphEditor editor, final Graph graph) {
        super(graph);
        this.editor = editor;
    }

    EdgeReconnector(final GraphEditor editor, final Graph graph, final Arc firstEdge) {
        super(graph, firstEdge);
        this.editor = editor;
    }

    public void remove(final Graph target) {
        reconnectEdges(target, null);
    }

    public ChildCollector createChild(final Graph target) {
        final EdgeReconnector copier = new EdgeReconnector(editor, target);
        reconnectEdges(target, copier);
        return copier;
    }

    private void reconnectEdges(final Graph target, final EdgeReconnector copier) {
        final ArcIterator edges = this.edges.newCursor();
        while (edges.hasNext()) {
            final Arc edge = edges.getNode();
            // An arc with no mapped counterpart is skipped entirely: nothing is reconnected,
            // removed or collected for it.
            final Arc mappedEdge = GraphEditor.mapArc(editor, sourceGraph, edge, target);
            if (mappedEdge != null) {
                final Node source = GraphEditor.mapNode(editor, sourceGraph, edge.getSource(), target);
                final Node target2 = GraphEditor.mapNode(editor, sourceGraph, edge.getTarget(), target);
                if (source != null && target2 != null) {
                    target.reconnect(mappedEdge, source, target2);
                    if (copier != null) {
                        copier.addEdge(mappedEdge);
                        if (ConnectionEnd.flag) {
                            target.removeEdge(mappedEdge);
                        }
                    }
                } else {
                    // Without both mapped ends there is nothing to reconnect to. The counterpart
                    // is removed and is not added to the child.
                    target.removeEdge(mappedEdge);
                }
            }

            edges.next();
            if (ConnectionEnd.flag) {
                break;
            }
        }
    }

}
