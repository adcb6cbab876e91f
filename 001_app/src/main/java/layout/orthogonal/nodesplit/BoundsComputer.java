/*
 * Sizes and places each inner hierarchy node so that it covers every point of the arcs listed for
 * it. NodeSplitter walks its partition tree post-order with this visitor. For each node that is
 * neither a leaf nor the root, the visitor reads the key node, removes it from the shared layout
 * graph, and then scans its arcs' positions in that layout graph to set its size and location.
 */
package layout.orthogonal.nodesplit;

import app.geom.PositionIterator;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.graph.model.Visitor;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;

class BoundsComputer implements Visitor {
    private final NodeSplitter this$0;

    private BoundsComputer(NodeSplitter nodeSplitter) {
        this$0 = nodeSplitter;
    }

    public void visit(HierarchyNode visitTarget) {
        boolean showDebug = NodeSplitLayouter.debug;
        if(visitTarget.isLeaf())return;
        if(visitTarget.isRoot())return;
        KeyedNode visit = (KeyedNode) visitTarget;
        Node node = visit.getKey();
        NodeSplitter.getCoordinates(this$0).removeNode(node);
        // The extremes start at plus and minus Double.MAX_VALUE, so the first point replaces them.
        // If the arcs hold no points, the width is -MAX minus MAX, which overflows to negative
        // infinity, and the location stays at MAX_VALUE.
        double minX = 1.7976931348623157E308D;
        double maxX = -1.7976931348623157E308D;
        double minY = 1.7976931348623157E308D;
        double maxY = -1.7976931348623157E308D;

        // bounding box over all points of the node's arcs
        ArcIterator group = NodeSplitter.getGraph(this$0).nodeArcs(node).newCursor();
        groups:
        while(true) {
            int order = group.hasNext() ? 1 : 0;
            LayoutGraph gl;
            points:
            while(true) {
                if(order != 0) {
                    Arc ngh = group.current();
                    gl = NodeSplitter.getCoordinates(this$0);
                    if(showDebug)break;
                    PositionIterator point = gl.positionsOf(ngh).newCursor();
                    while(point.hasNext()) {
                        double myX = point.current().getLow();
                        double myY = point.current().getHigh();
                        // Here order holds the sign of myX compared with minX; the outer loop
                        // resets it from the arc cursor on its next pass.
                        order = myX < minX ? -1 : myX == minX ? 0 : 1;
                        if(showDebug) continue points;
                        if(order < 0) minX = myX;
                        if(myX > maxX) maxX = myX;
                        if(myY < minY) minY = myY;
                        if(myY > maxY) maxY = myY;
                        point.next();
                        if(showDebug)break;
                    }
                    group.next();
                    if(!showDebug) continue groups;
                }
                // Example: points (2,5) and (8,1) give minX 2, maxX 8, minY 1 and maxY 5, so the
                // size is 6 by 4 at location (2,1).
                NodeSplitter.getCoordinates(this$0).setSize(node, maxX - minX, maxY - minY);
                gl = NodeSplitter.getCoordinates(this$0);
                break;
            }
            gl.setLocation(node, minX, minY);
            return;
        }

    }

    BoundsComputer(NodeSplitter nodeSplitter, GroupingHelper groupingHelper) {
        this(nodeSplitter);
    }
}
