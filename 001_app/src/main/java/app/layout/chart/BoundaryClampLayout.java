/*
 * Moves each edge endpoint that lies outside its node's rectangle onto the nearest point of that
 * rectangle. doLayout walks every node and each arc linked to it. It checks the first point of the
 * full edge path when the node is the source and the last point when it is the target, and hands
 * any outside point to clampToBounds. The edge's point list is written back to the graph after
 * each arc.
 */
package app.layout.chart;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.geom.Distance;

/**
 * The {@link BoundaryClampLayout} takes care to
 * clamp edge source and target points to the bounds of their node.
 * <p>
 * If an edge endpoint lies outside the bounds of its node, it will be moved
 * to the nearest point of those bounds.
 */
public class BoundaryClampLayout extends DelegatingLayouter {
    /**
     * Reports that layout is possible when no core layouter is set; otherwise the answer is that
     * layouter's answer.
     */
    public boolean canLayout(LayoutGraph g) {
        final CoreLayouter cl = getCoreLayouter();
        return (cl == null || cl.canLayout(g));
    }

    public void doLayout(LayoutGraph graph) {
        // An arc can be reached from both of its end nodes, but each visit only handles the end
        // that belongs to the current node.
        for (final NodeIterator nIt = graph.nodeIterator(); nIt.hasNext(); ) {
            final Node n = nIt.node();
            for (final ArcIterator aIt = n.newLinkedCursor(); aIt.hasNext(); ) {
                final Arc e = aIt.current();
                final EdgeList edgeList = graph.getEdgeFullPoints(e);
                
                // The first slot of the full point list holds the source end of the edge.
                if (e.getSource() == n) {
                    final Slot slot = edgeList.firstSlot();
                    final Distance p = (Distance) slot.getValue();
                    final NodeLayout nl = graph.getNodeLayout(n);
                    final double px = p.getX();
                    final double py = p.getY();
                    final double x = nl.getX();
                    final double y = nl.getY();
                    
                    // The bounds test is inclusive, so a point lying exactly on the rectangle's
                    // border counts as inside and is left as it is.
                    if (!(py >= y && py <= y + nl.getHeight() && px >= x && px <= x + nl.getWidth())) {
                    	clampToBounds(nl, slot);
                    }
                    
                }
                
                // The last slot of the full point list holds the target end.
                if (e.getTarget() == n) {
                    final Slot slot = edgeList.lastSlot();
                    final Distance p = (Distance) slot.getValue();
                    final NodeLayout nl = graph.getNodeLayout(n);
                    final double px = p.getX();
                    final double py = p.getY();
                    final double x = nl.getX();
                    final double y = nl.getY();
                    
                    if (!(py >= y && py <= y + nl.getHeight() && px >= x && px <= x + nl.getWidth())) {
                    	clampToBounds(nl, slot);
                    }
                }
                
                // Stores the point list again so that clamped slot values take effect in the
                // graph.
                graph.setEdgePointList(e, edgeList);
                // The cursor is advanced at the end of the body because the for header has no
                // update step.
                aIt.advance();
            }
            nIt.advance();
        }
    }

	/**
	 * Each axis is clamped on its own, so a point beyond a corner ends on that corner; e.g. with
	 * x=0, y=0, width 10 and height 5, the point (12,-3) first becomes (12,0) and then (10,0).
	 */
	private void clampToBounds(final NodeLayout nl, final Slot slot) {
		Distance p = (Distance) slot.getValue();
		final double x = nl.getX();
		final double y = nl.getY();
		final double px = p.getX();
		final double py = p.getY();
		if (py < y) { 
		    p = new Distance(p.x, y);
		    slot.setValue(p);
		}
		if (px < x) { 
		    p = new Distance(x, p.y);
		    slot.setValue(p);
		}
		if (py > y + nl.getHeight()) {
		    p = new Distance(p.x, y + nl.getHeight());
		    slot.setValue(p);
		}
		if (px > x + nl.getWidth()) { 
		    p = new Distance(x + nl.getWidth(), p.y);
		    slot.setValue(p);
		}
	}
}
