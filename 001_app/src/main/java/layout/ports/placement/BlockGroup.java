package layout.ports.placement;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

/**
 * Groups edges whose end points receive a common location.
 *
 * <p>This class tracks which edges belong to a block, whether each entry refers
 * to the source end, and the point to be applied once it has been determined.</p>
 */
class BlockGroup {
    /** Edges participating in this block. */
    private final NodeList members;
    /** Boolean flags describing whether the corresponding edge is handled at its source end. */
    private final CapacityMap flags;
    /** Whether {@link #applyBounds} writes the point. */
    private final boolean forward;
    /** Level derived from the port constraint of the first edge. */
    private final int level;
    /** End point of the first edge. */
    private Distance bounds;

    /**
     * Builds a block group seeded with a single edge.
     *
     * @param initial edge contributing the first entry
     * @param sourceSide true when the source end of the edge is used
     * @param nodeMap layout graph
     */
    BlockGroup(Arc initial, boolean sourceSide, LayoutGraph nodeMap, NodeEdgeInfoProvider nodeInfoMap, boolean sideFlag) {
        // Level and bounds come only from the initial edge; addMember never changes them.
        members = new NodeList();
        flags = IntMaps.newMapView();
        members.add(initial);
        flags.set(initial, sourceSide);
        EdgeDirection info = nodeInfoMap.getEdgeInfo(initial);
        // The level is read from the port constraint at the chosen end of the edge.
        level = LayoutResult.levelOf(sourceSide ? info.getSourcePortConstraint() : info.getTargetPortConstraint());
        bounds = sourceSide ? nodeMap.getEdgeSourcePoint(initial) : nodeMap.getEdgeTargetPoint(initial);
        // When false, applyBounds writes nothing.
        forward = sideFlag;
    }

    /**
     * Applies the given point to the registered end of every member edge.
     *
     * @param edgeLabel point to store
     * @param nodeMap   layout graph
     */
    void applyBounds(Distance edgeLabel, LayoutGraph nodeMap) {
        boolean debug = Config2.X;
        if (!forward) {
            return;
        }
        ArcIterator cursor = members.listCursor();
        while (cursor.hasCurrent()) {
            Arc arc = cursor.getNode();
            // The per-edge flag chooses which end receives the point: true writes the source
            // point, false the target point.
            boolean source = flags.getBool(arc);

            if (source) {
                nodeMap.setEdgeSourcePoint(arc, edgeLabel);
                if (debug) {
                    nodeMap.setEdgeTargetPoint(arc, edgeLabel);
                }
            } else {
                nodeMap.setEdgeTargetPoint(arc, edgeLabel);
            }

            cursor.next();
            if (debug) {
                break;
            }
        }
    }

    /**
     * Adds an additional edge to this block group.
     */
    void addMember(Arc a, boolean fwd) {
        // Adds the edge and its end flag only. Level and bounds stay those of the seed edge.
        members.add(a);
        flags.set(a, fwd);
    }

    static boolean isForward(BlockGroup group) {
        return group.forward;
    }

    static Distance boundsOf(BlockGroup group) {
        return group.bounds;
    }

    static int groupLevel(BlockGroup group) {
        return group.level;
    }

    static NodeList membersOf(BlockGroup group) {
        return group.members;
    }
}
