/*
 * Copies every collected arc into the target graph in one GraphCopier run, using the target's copy
 * factory and removal filter. Unlike EdgeInserter, no lookup or reinsertion happens first.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;

/**
 * Copies the collected edges into a target graph, optionally collecting the copies in a child collector.
 */
final class NodeMover extends EdgeCollector {

    private final GraphEditor editor;

    NodeMover(final GraphEditor editor, final Graph graph) {
        super(graph);
        this.editor = editor;
    }

    NodeMover(final GraphEditor editor, final Graph graph, final Arc firstEdge) {
        super(graph, firstEdge);
        this.editor = editor;
    }

    public ChildCollector createChild(final Graph target) {
        final NodeMover copier = new NodeMover(editor, target);
        moveNodes(target, copier);
        return copier;
    }

    public void remove(final Graph target) {
        moveNodes(target, null);
    }

    private void moveNodes(final Graph target, final NodeMover copier) {
        final CopyFactory copyFactory = GraphEditor.getCopyFactory(editor, target);
        final RemovalFilter edgeFilter = GraphEditor.getRemovalFilter(editor, target);
        final GraphCopier graphCopier = new GraphCopier(editor, copyFactory, edgeFilter);
        // For createChild, the child's bundle is handed to the copier as its last argument. remove
        // passes null there, so no child bundle is involved.
        graphCopier.copyEdgesInto(sourceGraph, edges.newCursor(), target, copier != null ? copier.edges : null);
    }

}
