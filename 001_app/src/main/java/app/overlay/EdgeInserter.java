/*
 * Looks up each collected arc in the target graph. A counterpart that is detached, with both ends
 * already in the target, is reinserted. The original arc is queued for copying when it has no
 * counterpart, when its counterpart sits in another graph, or when the counterpart is detached
 * with an end outside the target. The queued arcs are then copied in one GraphCopier run.
 * createChild goes on to map every arc again and hands the non-null results to a new EdgeInserter
 * for the target.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Reinserts or copies the collected edges into a target graph, optionally collecting them in a child collector.
 */
final class EdgeInserter extends EdgeCollector {

    private final GraphEditor editor;

    EdgeInserter(final GraphEditor editor, final Graph graph) {
        super(graph);
        this.editor = editor;
    }

    EdgeInserter(final GraphEditor editor, final Graph graph, final Arc firstEdge) {
        super(graph, firstEdge);
        this.editor = editor;
    }

    public ChildCollector createChild(final Graph target) {
        final EdgeInserter copier = new EdgeInserter(editor, target);
        insertEdges(target, copier);
        return copier;
    }

    public void remove(final Graph target) {
        insertEdges(target, null);
    }

    /**
     * copier may be null, as it is for remove; then only the reinsertion and copying pass runs.
     */
    private void insertEdges(final Graph target, final EdgeInserter copier) {
        final boolean flag = ConnectionEnd.flag;
        final NodeList toCopy = new NodeList();
        ArcIterator edges = this.edges.newCursor();
        Arc mappedEdge = null;
        Arc edge = null;
        // true once the current edge of the collecting pass has been looked up
        boolean mapNeeded;
        outer:
        {
            while (edges.hasNext()) {
                edge = edges.getNode();
                mappedEdge = GraphEditor.findArc(editor, sourceGraph, edge, target);
                if (flag) {
                    mapNeeded = true;
                    break outer;
                }
                check:
                {
                    if (mappedEdge != null) {
                        // A counterpart with no graph is detached. It is reinserted only if both
                        // of its ends are already in the target; otherwise the original arc is
                        // copied instead.
                        if (mappedEdge.getGraph() == null) {
                            final Node source = mappedEdge.getSource();
                            final Node target2 = mappedEdge.getTarget();
                            // reinsert the edge if both of its ends are in the target graph
                            if (source != null && source.getGraph() == target &&
                                    target2 != null && target2.getGraph() == target) {
                                target.reInsertEdge(mappedEdge);
                                if (!flag) {
                                    break check;
                                }
                            }
                            toCopy.add(edge);
                            if (!flag) {
                                break check;
                            }
                        }
                        // A counterpart that is already in the target needs no work. One that sits
                        // in a different graph is copied.
                        if (mappedEdge.getGraph() != target) {
                            toCopy.add(edge);
                            if (flag) {
                                toCopy.add(edge);
                            }
                        }
                    } else {
                        toCopy.add(edge);
                    }
                }
                edges.next();
                if (flag) {
                    break;
                }
            }
            // All queued arcs are copied in a single call, which is skipped when nothing was
            // queued. Its last argument is null, so the copies are not collected here.
            if (!toCopy.isEmpty()) {
                final CopyFactory copyFactory = GraphEditor.getCopyFactory(editor, target);
                final RemovalFilter edgeFilter = GraphEditor.getRemovalFilter(editor, target);
                final GraphCopier graphCopier = new GraphCopier(editor, copyFactory, edgeFilter);
                graphCopier.copyEdgesInto(sourceGraph, toCopy.newCursor(), target, null);
            }
            if (copier == null) {
                return;
            }
            // A fresh cursor restarts at the first collected arc, so the child is filled only
            // after the target graph has been updated.
            edges = this.edges.newCursor();
            mapNeeded = false;
        }
        while (true) {
            if (!mapNeeded) {
                if (!edges.hasNext()) {
                    break;
                }
                // This loop alternates between two steps. With mapNeeded false it maps the next
                // arc; with mapNeeded true it adds a non-null result to the child and advances the
                // cursor. Example: for arcs a and b, where b has no mapping, the child receives
                // only a's mapped arc.
                edge = GraphEditor.mapArc(editor, sourceGraph, edges.getNode(), target);
                mappedEdge = edge;
                mapNeeded = true;
                continue;
            }
            if (mappedEdge != null) {
                copier.addEdge(edge);
            }
            edges.next();
            if (flag) {
                break;
            }
            mapNeeded = false;
        }
    }

}
