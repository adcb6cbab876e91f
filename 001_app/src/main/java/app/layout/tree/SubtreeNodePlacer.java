package app.layout.tree;

import java.util.Comparator;

import app.geom.Interval2;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

/**
 * Sets children side by side, each pushed against the contour of the ones already placed. The root
 * is centered above them and edges are routed through a line midway between them.
 */
public class SubtreeNodePlacer implements OrderedSource {

    private double horizontalDistance = 30.0;
    private double verticalDistance = 30.0;

    public double getVerticalDistance() {
        return verticalDistance;
    }

    public void setVerticalDistance(double distance) {
        try {
            if (distance < 0.0) {
                throw new IllegalArgumentException();
            }

            verticalDistance = distance;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public double getHorizontalDistance() {
        return horizontalDistance;
    }

    public void setHorizontalDistance(double distance) {
        try {
            if (distance < 0.0) {
                throw new IllegalArgumentException();
            }

            horizontalDistance = distance;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Resets the stored offset of every direct child to 0.
     */
    public void prepareNode(Node node, NodeMap offsetMap) {
        int debugFlag = LayoutFlags.DebugFlag;

        for (Arc arc = node.getFirstOut(); arc != null; arc = arc.getPrevSource()) {
            Node target = arc.getTarget();
            offsetMap.setInt(target, 0);
            if (debugFlag != 0) break;
        }
    }

    public Comparator createComparator() {
        return new OffsetComparator();
    }

    public NodeLayout computePlacement(Attributes nodeShapes, Attributes nodes, LayoutGraph graph, Node node, byte side) {

        int debugFlag = LayoutFlags.DebugFlag;
        NodeLayout root = (NodeLayout) nodeShapes.get(node);

        if (node.getOutDegree() == 0) return root;

        Interval2 interval2 = new Interval2(0.0);
        Interval2 contour = new Interval2(0.0);
        double separation = horizontalDistance;
        // These start at the extremes so the first child sets them. Line 348 guarantees at least
        // one child, so they end finite.
        double top = Double.MAX_VALUE;
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        Arc arc = node.getFirstOut();
        Arc targetArc;

        // Stack the children side by side, each shifted left against the contour of the previous ones
        while (true) {
            if (arc == null) {
                targetArc = BaseTreeLayouter.findNeighborArc(root.getChildren(), graph);
                break;
            }
            Node child = arc.getTarget();
            graph.setEdgeRoute(arc, new EdgeList());
            NodeLayout childLayout = (NodeLayout) nodes.get(child);
            childLayout.setLocation(0.0, childLayout.getSpan(2).distanceTo(interval2));
            Interval2 interval = childLayout.getSpan(3).extend(false, false);
            // Growing by the separation on both sides and subtracting it again below keeps
            // horizontalDistance between neighbouring subtrees.
            interval.grow(separation, separation, false);
            double shift = Math.min(contour.distanceTo(interval), childLayout.getCenterX() - contour.getEnd()) - separation;
            childLayout.setLocation(-shift, 0.0);
            contour.include((childLayout).getSpan(1));
            contour.include(new Interval2(-Double.MAX_VALUE, 20.0, childLayout.getCenterX()));
            top = Math.min(top, childLayout.getY());
            BoundingBox box = childLayout.getBox();
            left = Math.min(left, box.getLeft());
            right = Math.max(right, box.getRight());
            Arc next = arc.getPrevSource();

            if (debugFlag != 0) {
                targetArc = next;
                break;
            }
            arc = next;
        }

        //
        // Center the root over its descendant
        // subtree
        //

        double axis;

        // With a neighbour arc the root aligns to that target's center. Otherwise it takes the
        // midpoint of the children's bounds: left -50 and right 150 give 50.
        if (targetArc != null) {
            axis = graph.getCenterX(targetArc.getTarget());
        } else {
            axis = 0.5 * (left + right);
        }

        double anchorX = graph.getCenterX(node);
        double height = root.getHeight();
        // The root's bottom ends verticalDistance above the highest child.
        root.setLocation((axis - anchorX), (top - height - verticalDistance));

        //
        // Route each edge from the parent node
        // through a horizontal line halfway
        // between the parent and its children.
        //

        double startY = height + (top - height - verticalDistance);
        // This is the middle of the vertical gap: top 100 with distance 30 gives 85.
        double midY = top - verticalDistance * 0.5;
        arc = node.getFirstOut();

        while (arc != null) {
            NodeLayout childx = (NodeLayout) nodes.get(arc.getTarget());
            // Each route bends at midY, first below the child's center and then below the source
            // anchor.
            childx.setAnchors(childx.getCenterX(), childx.getCenterY(), childx.getCenterX(), midY);
            childx.moveTo(childx.getCenterX(), midY);
            childx.setAnchors(childx.getCenterX(), childx.getCenterY(), graph.computeSourceAnchor(arc).primary, midY);
            childx.moveTo(graph.computeSourceAnchor(arc).primary, midY);
            childx.setPolyline(graph.edgePointsOf(arc));
            root.addChild(childx);
            arc = arc.getPrevSource();
            if (debugFlag != 0) return root;
        }

        // Roots get no side adjustment.
        if (node.getInDegree() <= 0) return root;

        switch (side) {
            default:
                if (debugFlag == 0) {
                    return root;
                }
                // fall through
            case 1:
                root.moveTo(root.getCenterX(), root.getY() - getHorizontalDistance());
                root.moveTo(root.getWidth(), root.getCenterY());
                root.finishPlacement();
                if (debugFlag == 0) {
                    return root;
                }
                // fall through
            case 3:
                root.moveTo(root.getCenterX(), root.getY() - getHorizontalDistance());
                root.moveTo(root.getX(), root.getCenterY());
                root.finishPlacement();
                if (debugFlag == 0) {
                    return root;
                }
                // fall through
            case 2:
                root.moveTo(root.getCenterX(), root.getY() - getHorizontalDistance());
                root.moveTo(root.getX() - getHorizontalDistance(), root.getCenterY());
                root.moveTo(root.getCenterX(), root.getHeight());
                root.finishPlacement();
                return root;
        }
    }

    @Override
    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node parent) {
        // This placer supplies no child placer stage.
        return null;
    }

    @Override
    public Comparator comparator() {
        return createComparator();
    }
}
