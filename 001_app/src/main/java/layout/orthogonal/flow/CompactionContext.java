package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.sweep.PortSide;
import app.geom.Distance;

/**
 * Owns per-arc capacity maps and a node map for one compaction pass; run releases them when it
 * finishes. The arc maps hold the direction each arc leaves its source (left) and its target
 * (right) by, the length of its path (sizes) and its number of bends (offsets); the node map the
 * {@link CompactionNode}s of the nodes drawn larger than they are.
 */
public class CompactionContext {

    /**
     * Two values closer than this count as equal, and the tie value decides the orientation
     * instead.
     */
    private static final double EPSILON = 1.0E-006D;

    private LayoutGraph graph;

    private int nodeSpacing;

    private IntMap nodeMap;

    private CapacityMap leftPositions;

    private CapacityMap rightPositions;

    private CapacityMap nodeSizes;

    private CapacityMap nodeOffsets;

    public static final String MIN_DIST_KEY = "MIN_DIST_DP_KEY";

    public CompactionContext(LayoutGraph layoutGraph, int spacing) {
        graph = layoutGraph;
        nodeSpacing = spacing;
        leftPositions = layoutGraph.createCapacityMap();
        rightPositions = layoutGraph.createCapacityMap();
        nodeSizes = layoutGraph.createCapacityMap();
        nodeOffsets = layoutGraph.createCapacityMap();
        nodeMap = layoutGraph.createIntMap();
        // The node map is published on the graph under MIN_DIST_KEY so other code can look it up
        // while the pass is running.
        layoutGraph.setAttribute(MIN_DIST_KEY, nodeMap);
    }

    /**
     * Registers a CompactionNode for the node and stores its entry on the graph; returns null once
     * the node map is gone.
     */
    public CompactionNode createNode(Node node, double d, double d1, double d2, double d3) {
        if (nodeMap == null) {
            return null;
        }
        CompactionNode node1 = new CompactionNode(this, node, d, d1, d2, d3);
        nodeMap.set(node, node1);
        return node1;
    }

    /**
     * Disposes every map and removes the graph data; after this the maps must not be used again.
     */
    private void releaseMaps() {
        graph.disposeEdgeMap(leftPositions);
        graph.disposeEdgeMap(rightPositions);
        graph.disposeEdgeMap(nodeSizes);
        graph.disposeEdgeMap(nodeOffsets);
        graph.removeAttribute(MIN_DIST_KEY);
        graph.disposeNodeMap(nodeMap);
        nodeMap = null;
    }

    // Direction from the first to the second point of the arc's path, read from the far end when left is false.
    private PortSide computeOrientation(Arc arc, boolean left) {
        EdgeList edgelist = graph.getEdgeFullPoints(arc);
        if (!left) {
            edgelist.reverse();
        }
        // Requires at least two Distance entries in the arc's edge list.
        Distance dist1 = (Distance) edgelist.pop();
        Distance dist2 = (Distance) edgelist.pop();
        // Example: x values 2.0 and 2.0000001 differ by less than EPSILON, so the segment is
        // vertical and y 1 against y 3 gives CROSS_POSITIVE (down).
        if (Math.abs(dist1.getX() - dist2.getX()) < EPSILON) {
            if (dist1.getY() < dist2.getY()) {
                return PortSide.CROSS_POSITIVE;
            } else {
                return PortSide.CROSS_NEGATIVE;
            }
        }
        return dist1.getX() < dist2.getX() ? PortSide.POSITIVE : PortSide.NEGATIVE;
    }

    /**
     * The length of the path through the points.
     */
    private static double lengthOf(EdgeList points) {
        double length = 0;
        Distance prev = null;
        for (int i = 0; i < points.size(); i++) {
            Distance p = (Distance) points.get(i);
            if (prev != null)
                length += Distance.distance(prev, p);
            prev = p;
        }
        return length;
    }

    /**
     * Runs the pass (when it has not run yet): every node's edge ends move onto the node.
     */
    public void reset() {
        run();
    }

    /**
     * Fills all four arc maps first, then processes nodes, since node processing reads those maps.
     */
    public void run() {
        if (nodeMap == null) {
            return;
        } else {
            ArcIterator arcIter = graph.newArcCursor();
            do {
                if ( !arcIter.valid())
                    break;
                Arc arc = arcIter.getNode();
                leftPositions.set(arc, computeOrientation(arc, true));
                rightPositions.set(arc, computeOrientation(arc, false));
                EdgeList points = graph.getEdgeFullPoints(arc);
                nodeSizes.set(arc, lengthOf(points));
                // A stop set at this point leaves the offset of the current arc unset.
                if ( SweepLine.stop) break;
                nodeOffsets.set(arc, points.size() - 2);
                arcIter.next();
            } while ( !(SweepLine.stop));
            NodeIterator nodeIter = graph.newNodeCursor();
            do {
                if ( !nodeIter.valid()) {
                    break;
                }
                Node node = nodeIter.getFirst();
                CompactionNode compactionnode = (CompactionNode) nodeMap.get(node);
                // Stopping during the node pass returns at once and skips releaseMaps.
                if ( SweepLine.stop) return;
                // Nodes without a CompactionNode are skipped.
                if (compactionnode != null) {
                    compactionnode.process();
                }
                nodeIter.next();
            } while (! SweepLine.stop);
        }
        releaseMaps();
    }

    static int getNodeSpacing(CompactionContext context) {
        return context.nodeSpacing;
    }

    static LayoutGraph getGraph(CompactionContext context) {
        return context.graph;
    }

    static CapacityMap getNodeSizes(CompactionContext context) {
        return context.nodeSizes;
    }

    static CapacityMap getLeftPositions(CompactionContext context) {
        return context.leftPositions;
    }

    static CapacityMap getNodeOffsets(CompactionContext context) {
        return context.nodeOffsets;
    }

    static CapacityMap getRightPositions(CompactionContext context) {
        return context.rightPositions;
    }
}
