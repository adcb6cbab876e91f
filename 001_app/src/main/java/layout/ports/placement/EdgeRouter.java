/*
 * Turns edges that span several ranks into chains of dummy nodes, and later folds such chains back
 * into point lists on the original edges. routeLongEdges picks every edge whose target rank
 * exceeds its source rank by more than one and hands it to routeEdgeSegments. That method asks the
 * BendFactory for one dummy per intermediate row and one connecting edge per step, with chooseSide
 * picking a preferred layer for the whole edge. routeBendedEdges walks each chain of kind-1 nodes,
 * collects the points of its segments onto the original edge and then deletes those nodes, while
 * routeEdge merges the two edges of a single dummy. All methods read ranks, kinds and layers from
 * the shared NodeEdgeInfoProvider.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;
import layout.balanced.Flags;
import app.layout.graph.GridCell;

final class EdgeRouter {
    /**
     * Route long edges (edges that span more than one layer).
     */
    public void routeLongEdges(final LayoutGraph graph,
                               final Rows rows, final NodeEdgeInfoProvider info,
                               final BendFactory bendFactory) {
        final Arc[] edges = graph.getArcArray();
        for (int i = 0; i < edges.length; ++i) {
            final Arc e = edges[i];
            final PortInfo src = info.getNodeInfo(e.getSource());
            final PortInfo tgt = info.getNodeInfo(e.getTarget());
            // Only a rank gap above one is split. With source rank 2 and target rank 5 the gap is
            // 3, so dummies go in rows 3 and 4. Gaps of 1 or 0, and negative gaps, are left alone.
            if (tgt.getRank() - src.getRank() > 1) {
                // The segment list is not needed here, so returnEdges is false and
                // routeEdgeSegments returns null.
                routeEdgeSegments(graph, e, rows, info, bendFactory, false);
            }
        }
    }

    /**
     * Determines positions of bend points along the corresponding long edges.
     */
    public void routeBendedEdges(final LayoutGraph graph,
                                 final NodeEdgeInfoProvider info, final MiriRaContext context) {
        NodeIterator nodeCursor = graph.nodeCursor();
        Node actNode;
        Node lastNode;
        Arc actTmpEdge;
        Arc origEdge;

        while (nodeCursor.hasCurrent()) {
            actNode = nodeCursor.node();
            final PortInfo ainfo = info.getNodeInfo(actNode);
            // A chain walk starts only at a kind-1 node whose original edge has no bends yet; an
            // edge that already has bends is not rebuilt.
            if (ainfo.getKind() == 1 && !graph.isBended(ainfo.getArc())) {
                // walk back to the first dummy node of the chain
                lastNode = actNode.getFirstIn().getSource();
                // The walk follows first incoming edges back until it meets a node of another
                // kind. actNode is then the first dummy of the chain and lastNode the real source.
                while (info.getNodeInfo(lastNode).getKind() == 1) {
                    actNode = lastNode;
                    lastNode = actNode.getFirstIn().getSource();
                }

                origEdge = ainfo.getArc();
                // Old bends of the original edge are dropped before the new point list is
                // assembled.
                graph.clearBends(origEdge);
                Arc tmpEdge = null;
                // tmpEdge stays null unless the context is enabled and accepts the rerouted edge
                // from Flags. addBendPoints records extra bends in the context only for a non-null
                // tmpEdge.
                if (context.isEnabled()) {
                    final Arc tmp = Flags.reroutedEdge(origEdge, info);
                    if (context.accepts(tmp)) {
                        tmpEdge = tmp;
                    }
                }
                // Starting at the edge that enters the first dummy makes the first segment begin
                // at the real source node.
                actTmpEdge = actNode.getFirstIn();
                final EdgeList bends = new EdgeList();
                // Each pass adds one segment whose target is still a dummy, then steps to that
                // dummy's first outgoing edge. The loop stops on the last segment, which ends at
                // the real target and is added after the loop.
                while (info.getNodeInfo(actTmpEdge.getTarget()).getKind() == 1) {
                    addBendPoints(graph, tmpEdge, actTmpEdge, bends, context);
                    actTmpEdge = actTmpEdge.getTarget().getFirstOut();
                }
                addBendPoints(graph, tmpEdge, actTmpEdge, bends, context);

                // The collected points replace the original edge's point list.
                graph.setEdgePointList(origEdge, bends);
            }
            nodeCursor.advance();
        }

        // remove the dummy nodes
        nodeCursor = graph.nodeCursor();
        // Dummies are deleted in a separate second pass, so every chain walk in the first pass can
        // still follow their in and out edges.
        while (nodeCursor.hasCurrent()) {
            if (info.getNodeInfo(nodeCursor.node()).getKind() == 1) {
                graph.removeNode(nodeCursor.node());
            }
            nodeCursor.advance();
        }
    }

    /**
     * Appends the points of one segment of a split edge to the given list.
     */
    private void addBendPoints(final LayoutGraph graph, final Arc tmpOrig, final Arc tmpEdge, final EdgeList bends, final MiriRaContext context) {
        // The segment's source point comes first and its target point last in the list.
        final Distance point0 = graph.getSourcePointAbs(tmpEdge);
        // offsets may be null, and then no extra bends are recorded for this segment.
        final IntMap offsets = context.getOffsets();

        bends.add(point0);
        // The segment's own intermediate points follow its source point, which keeps the list in
        // order from source to target.
        bends.addAll(graph.getEdgePointList(tmpEdge));

        final Distance point1 = graph.getTargetPointAbs(tmpEdge);
        // The target point is skipped when it coincides with the source point, so no duplicate
        // point is added.
        if (!point1.equals(point0)) {
            // Extra bends need all three: an accepted rerouted edge, an offsets map, and a
            // positive offset at the segment's target.
            if (tmpOrig != null && offsets != null && offsets.getDouble(tmpEdge.getTarget()) > 0.0) {
                // add bends half the reduced offset above and below the point
                final double b = offsets.getDouble(tmpEdge.getTarget()) - 30.0;
                context.addBend(tmpOrig, new Distance(point1.x, point1.y - b * 0.5));
                context.addBend(tmpOrig, new Distance(point1.x, point1.y + b * 0.5));
            }

            bends.add(point1);
        }
    }

    /**
     * Routes a dummy node as an edge.
     */
    public void routeEdge(final LayoutGraph graph, final Rows rows,
                          final Node node, final NodeEdgeInfoProvider info, final BendFactory bendFactory) {
        final Polyline polyline1;
        final Polyline polyline2;

        // Only the first incoming and the first outgoing edge of the node are used.
        final Arc inEdge = node.getFirstIn();
        final Arc outEdge = node.getFirstOut();
        // The incoming edge's polyline is extended in place and becomes the merged route; the
        // outgoing polyline is only read.
        polyline1 = graph.getPolyline(inEdge);
        polyline2 = graph.getPolyline(outEdge);

        final Distance start = graph.getTargetPointAbs(inEdge);
        polyline1.addPoint(start.x, start.y);

        final Distance end = graph.getSourcePointAbs(outEdge);
        // The outgoing edge's start at the dummy is added only when it differs from the incoming
        // edge's end there, so no zero-length segment appears.
        if (end.x != start.x || end.y != start.y) {
            polyline1.addPoint(end.x, end.y);
        }

        // The outgoing edge's points and its end are copied here, before that edge is removed
        // below.
        for (int i = 0; i < polyline2.size(); i++) {
            final Distance bend = polyline2.getPoint(i);
            polyline1.addPoint(bend.x, bend.y);
        }
        polyline1.setEnd(polyline2.getEnd());

        // The incoming edge is reattached to end at the outgoing edge's target, so removing the
        // outgoing edge and then the dummy keeps the connection.
        graph.changeEdge(inEdge, inEdge.getSource(), outEdge.getTarget());
        graph.removeEdge(outEdge);
        graph.removeNode(node);
    }

    /**
     * Helper method which considers source and target node areas for an edge.
     */
    private static Layer chooseSourceOrTargetSide(final Arc e, final Rows rows, final NodeEdgeInfoProvider ldp) {
        final Node s = e.getSource();
        final Node t = e.getTarget();
        final PortInfo srcInfo = ldp.getNodeInfo(s);
        final PortInfo tgtInfo = ldp.getNodeInfo(t);
        final CapacityInfo srcContext = computeRouteCost(srcInfo, rows);
        final CapacityInfo tgtContext = computeRouteCost(tgtInfo, rows);
        // If either end has no capacity context, no side is preferred.
        if (srcContext == null || tgtContext == null) {
            return null;
        }
        // A side is chosen only when at least one end is over capacity. The larger capacity then
        // wins, and ties go to the source: capacities 3 and 5 pick the target's layer, while 5 and
        // 5 pick the source's.
        if (isOverCapacity(srcContext) || isOverCapacity(tgtContext)) {
            if (srcContext.getCapacity() < tgtContext.getCapacity()) {
                return tgtInfo.getLayer();
            } else {
                return srcInfo.getLayer();
            }
        }
        return null;
    }

    /**
     * Demand strictly above capacity counts as over; equal values do not.
     */
    private static boolean isOverCapacity(final CapacityInfo ctx) {
        return ctx.getDemand() > ctx.getCapacity();
    }

    /**
     * Gets the capacity context of the node's layer for the cell that owns the node's row. It
     * returns null when the info or its layer is null, or when the row has no owning cell.
     */
    private static CapacityInfo computeRouteCost(final PortInfo srcInfo, final Rows rows) {
        CapacityInfo ctx = null;
        if (srcInfo != null && srcInfo.getLayer() != null) {
            final GridCell cell = rows.get(srcInfo.getRank()).getLayerOwner();
            if (cell == null) {
                return null;
            }
            ctx = srcInfo.getLayer().contextFor(cell);
        }
        return ctx;
    }

    /**
     * Splits an edge that spans several layers into a chain of dummy nodes, one per layer.
     */
    public NodeList routeEdgeSegments(final LayoutGraph graph,
                                      final Arc e, final Rows rows, final NodeEdgeInfoProvider info,
                                      final BendFactory bendFactory, final boolean returnEdges) {
        PortInfo srcInfo;
        PortInfo tgtInfo;
        Node newTgt;
        Arc newEdge;

        srcInfo = info.getNodeInfo(e.getSource());
        tgtInfo = info.getNodeInfo(e.getTarget());
        // An edge whose target rank is at most one above the source rank needs no dummies, and
        // null is returned whatever returnEdges says.
        if (tgtInfo.getRank() <= srcInfo.getRank() + 1) {
            return null;
        }

        NodeList newEdges = null;
        // The list is created only on request; otherwise the method returns null even after
        // splitting the edge.
        if (returnEdges) {
            newEdges = new NodeList();
        }

        Node current = e.getSource();
        // One preferred layer is chosen for the whole edge and given to every dummy.
        final Layer preferred = chooseSide(e, graph, info, rows);

        // One dummy is made per rank strictly between the ends. Source rank 1 and target rank 4
        // give dummies in rows 2 and 3, joined by three edges.
        for (int i = srcInfo.getRank() + 1; i < tgtInfo.getRank(); i++) {
            newTgt = bendFactory.createDummy(rows.get(i), e, preferred);

            // The fourth argument is true only for the first segment, the one that leaves the real
            // source.
            newEdge = bendFactory.connect(
                    current, newTgt, e, current == e.getSource(), false);

            if (newEdges != null) {
                newEdges.add(newEdge);
            }

            current = newTgt;
        }

        newTgt = e.getTarget();
        // The final segment ends at the real target and is the only one created with the last
        // argument true.
        newEdge = bendFactory.connect(current, newTgt, e, false, true);

        if (newEdges != null) {
            newEdges.add(newEdge);
        }

        // Bends on the original edge are cleared once it has been split.
        if (graph.isBended(e)) {
            graph.clearBends(e);
        }

        return newEdges;
    }

    static Layer chooseSide(final Arc e, final LayoutGraph graph, final NodeEdgeInfoProvider info, final Rows rows) {
        if (e == null) {
            return null;
        }
        // The attribute map stored under this fixed key, when present, decides the side for each
        // edge through its boolean value.
        final Attributes dps = graph.getAttributes(
                "com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");
        final LaneAssignment lane = LaneAssignment.forGraph(graph);
        // Lane membership is tested with the original edge from the edge info, not with e itself.
        final Arc edge = info.getEdgeInfo(e).getOriginalEdge();
        final boolean reroutedLane = lane != null && lane.contains(edge);
        // For edges in the lane assignment the kind-17 rule is tried first. If it gives no layer,
        // the checks below still apply.
        if (reroutedLane) {
            final Layer lid = chooseSideByType(e, info);
            if (lid != null) {
                return lid;
            }
        }
        if (dps != null) {
            final EdgeDirection direction = info.getEdgeInfo(e);
            final PortInfo srcNodeInfo = info.getNodeInfo(e.getSource());
            final PortInfo tgtNodeInfo = info.getNodeInfo(e.getTarget());

            // With true, a downward edge gets the target's layer and any other edge the source's;
            // false swaps both cases.
            if (dps.getBool(e)) {
                return direction.isDownward() ? tgtNodeInfo.getLayer() : srcNodeInfo.getLayer();
            } else {
                return direction.isDownward() ? srcNodeInfo.getLayer() : tgtNodeInfo.getLayer();
            }
        }

        // Without the attribute map the capacity rule decides, and it may return null.
        return chooseSourceOrTargetSide(e, rows, info);
    }

    private static Layer chooseSideByType(final Arc e, final NodeEdgeInfoProvider ninfo) {
        final Node s = e.getSource();
        final Node t = e.getTarget();
        final PortInfo srcInfo = ninfo.getNodeInfo(s);
        final PortInfo tgtInfo = ninfo.getNodeInfo(t);
        // When either end has kind 17, that end's layer is used, with the source checked first.
        // The result is null if neither end has kind 17 or that end's layer is null.
        if (srcInfo.getKind() == 17 || tgtInfo.getKind() == 17) {
            Layer lid;
            if (srcInfo.getKind() == 17) {
                lid = srcInfo.getLayer();
            } else {
                lid = tgtInfo.getLayer();
            }

            if (lid != null) {
                return lid;
            }
        }
        return null;
    }
}
