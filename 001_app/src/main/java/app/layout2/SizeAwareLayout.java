/*
 * Runs the core layout while keeping the source and target points of edges whose source or target
 * delegate is enabled. It reads those points into two maps keyed by edge before calling
 * layoutCore, and afterwards writes each recorded point back over whatever the core layout set.
 * Edges without an enabled delegate keep the points the core layout gave them.
 */
package app.layout2;

import app.graph.Attributes;

/**
 * Remembers the source and target points of edges whose delegate is enabled,
 * runs the core layout and afterwards restores those points.
 */
public class SizeAwareLayout extends DelegatingLayouter {

    public boolean canLayout(LayoutGraph graph) {
        // Always true, so no graph is turned away before doLayout.
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        // Either table may be null, and then that end is kept for no edge.
        Attributes sourceDelegates = graph
                .getAttributes(LayoutKeys.SOURCE_DELEGATE);
        Attributes targetDelegates = graph
                .getAttributes(LayoutKeys.TARGET_DELEGATE);
        // remember the end points of all edges with enabled delegates
        app.graph.CapacityMap editors = app.config.IntMaps.newMapView();
        app.graph.CapacityMap editors2 = app.config.IntMaps.newMapView();
        for (app.graph.ArcIterator edges = graph.edges(); edges.ok(); edges.step()) {
            app.graph.Arc edge = edges.arc();
            if (sourceDelegates != null) {
                Delegate delegate = (Delegate) sourceDelegates.get(edge);
                if (delegate != null && delegate.isEnabled()) {
                    // Read before layoutCore, so this is the point as it was before layout.
                    editors.set(edge, graph.getEdgeSourcePoint(edge));
                }
            }
            if (targetDelegates != null) {
                Delegate delegate = (Delegate) targetDelegates
                        .get(edge);
                if (delegate != null && delegate.isEnabled()) {
                    editors2.set(edge, graph.getEdgeTargetPoint(edge));
                }
            }
        }
        // Must run between the capture and restore loops; the delegated points it moves are
        // overwritten right after.
        layoutCore(graph);
        // restore all remembered end points
        for (app.graph.ArcIterator edges = graph.edges(); edges.ok(); edges.step()) {
            app.graph.Arc edge = edges.arc();
            app.geom.Distance sourcePoint = (app.geom.Distance) editors
                    .get(edge);
            if (sourcePoint != null) {
                graph.setEdgeSourcePoint(edge, sourcePoint);
            }
            app.geom.Distance targetPoint = (app.geom.Distance) editors2
                    .get(edge);
            if (targetPoint != null) {
                graph.setEdgeTargetPoint(edge, targetPoint);
            }
        }
    }
}
