package app.layout.tree;

import java.util.Comparator;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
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
     * Every child is reached from above (direction 0, north).
     */
    public void prepareNode(Node node, NodeMap offsetMap) {
        for (Arc arc = node.getFirstOut(); arc != null; arc = arc.nextOut()) {
            Node target = arc.getTarget();
            offsetMap.setInt(target, 0);
        }
    }

    public Comparator createComparator() {
        return new OffsetComparator();
    }

    /**
     * The children's subtrees stand side by side, their root nodes' tops in one line, each pushed
     * against the outline of the ones before it, the horizontal distance apart. The root is centered
     * above them, the vertical distance above the highest child, and each arc runs down from the
     * root, along a line midway between the root and the children and down into its child. A node
     * reached from another side than from above leads its connector around its box to that side.
     */
    public NodePlacement computePlacement(Attributes nodeShapes, Attributes subtreeShapes, LayoutGraph graph, Node node, byte side) {
        NodePlacement root = (NodePlacement) nodeShapes.get(node);
        if (node.getOutDegree() > 0) {
            BorderLine contour = null;
            double top = Double.MAX_VALUE, left = Double.MAX_VALUE, right = -Double.MAX_VALUE;
            for (Arc arc = node.getFirstOut(); arc != null; arc = arc.nextOut()) {
                NodePlacement child = (NodePlacement) subtreeShapes.get(arc.getTarget());
                // the child's root node at the top line
                child.move(0, -graph.getNodeY(arc.getTarget()));
                BorderLine west = child.getBorderLine(NodePlacement.WEST);
                if (contour == null)
                    child.move(-child.getMinX(), 0);
                else {
                    double d = contour.distanceTo(west);
                    child.move(Double.isInfinite(d) ? right + horizontalDistance - child.getMinX() : horizontalDistance - d, 0);
                }
                if (contour == null)
                    contour = child.getBorderLine(NodePlacement.EAST).copy();
                else
                    contour.mergeWith(child.getBorderLine(NodePlacement.EAST), true);
                top = Math.min(top, child.getMinY());
                left = Math.min(left, child.getMinX());
                right = Math.max(right, child.getMaxX());
            }
            // the root centered above the children
            double axis = 0.5 * (left + right);
            root.move(axis - root.getBounds().getCenterX(), top - verticalDistance - root.getMaxY());
            double midY = top - verticalDistance * 0.5;
            for (Arc arc = node.getFirstOut(); arc != null; arc = arc.nextOut()) {
                NodePlacement child = (NodePlacement) subtreeShapes.get(arc.getTarget());
                List bends = new ArrayList();
                double sx = graph.computeSourceAnchor(arc).getX();
                bends.add(new Distance(sx, midY));
                if (Math.abs(child.getConnectorX() - sx) > 1e-9)
                    bends.add(new Distance(child.getConnectorX(), midY));
                else
                    bends.clear();
                child.routeIn(arc, bends);
                root.mergeWith(child);
            }
        }
        if (node.getInDegree() > 0 && side >= 0 && side != NodePlacement.NORTH)
            DefaultPlacer.leadTo(root, graph, node, side, horizontalDistance * 0.5);
        else if (node.getInDegree() > 0)
            root.setConnectorDirection(side);
        return root;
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
