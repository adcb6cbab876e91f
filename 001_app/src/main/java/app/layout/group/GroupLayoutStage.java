/*
 * Lines up the nodes attached to sourceNode and targetNode through a LinearPassAdapter, which
 * creates pivotEdge between the two when its pass finishes. The root node is placed at the
 * midpoint of pivotEdge: applyTransform records the root's offset from that midpoint, and
 * applyBounds adds the offset back. After layout, bends on the nodes' edges are reset. When
 * reversed is set, each keyed edge group then gets one bend point shared by all of its edges.
 * adjustBounds prepares a rotation that follows the pivot direction.
 */
package app.layout.group;

import java.util.Iterator;
import java.util.List;

import app.config.RouteBuilder;
import app.geom.Distance;
import app.geom.Interval;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout.organic.OrganicGraph;

class GroupLayoutStage extends GroupEdgeStage {
    /**
     * Set only through setPivotEdge from LinearPassAdapter.onFinish, so methods that read it need
     * that pass to have run first.
     */
    private Arc pivotEdge;
    private final RouteBuilder bendBuilder;
    private final CapacityMap edgeMap;
    /**
     * Holds the root's offset from the pivot midpoint, written by applyTransform and read by
     * applyBounds; offsetY plays the same role.
     */
    private double offsetX;
    private double offsetY;
    private double baseSpacing;

    GroupLayoutStage(Node sourceNode, Node targetNode, Bundle nodes, LayoutGraph graphInfo,
            OrganicGraph context, CapacityMap edgeMap) {
        super(sourceNode, targetNode, nodes, graphInfo, context);
        this.edgeMap = edgeMap;
        baseSpacing = context.getSpacing();
        bendBuilder = new RouteBuilder(graphInfo);
    }

    public void layout(RouteBuilder builder) {
        // Measured before super.layout runs.
        double nodeSpacing = LayoutUtils.getMaxSpacingFor(layoutContext, graphInfo, nodes, false);
        super.layout(builder);
        builder.removeNode(rootNode);
        // Stores the pivot's preferred length as root height plus twice the larger of the two
        // spacings. Example: height 30 with spacings 10 and 15 gives 30 + 30 = 60.
        if (edgeMap != null) {
            edgeMap.set(pivotEdge, graphInfo.getNodeHeight(rootNode) + 2.0
                    * Math.max(LayoutUtils.getLayoutSpacing(layoutContext), nodeSpacing));
        }
    }

    LayoutBase createStrategy() {
        LinearLayouter layouter = new LinearPassAdapter(this);
        layouter.setMargin(baseSpacing);
        layouter.setComparator(LayoutBase.createComparator(this));
        return layouter;
    }

    public void updateProxyEdges() {
        // Saved bends are restored before the pivot edge is removed.
        bendBuilder.restoreAll();
        graphInfo.removeEdge(pivotEdge);
    }

    public void mergeProxies() {
        // Hands every node's linked cursor to bendBuilder.deleteItems, stopping once stopFlag is
        // nonzero.
        for (NodeIterator nodes = this.nodes.newCursor(); nodes.hasNext()
                && LinearLayouter.stopFlag == 0; nodes.advance()) {
            bendBuilder.deleteItems(nodes.node().newLinkedCursor());
        }
    }

    public void applyBounds(RouteBuilder builder) {
        builder.discardNode(rootNode, true);
        Distance pos = midpoint(graphInfo, pivotEdge);
        // The root receives the pivot midpoint shifted by the offset last recorded in
        // applyTransform.
        graphInfo.setNodeSizeXY(rootNode, pos.getX() + offsetX, pos.getY() + offsetY);
    }

    public void applyOffsets(RouteBuilder builder) {
        // The pivot midpoint is used only while both pivot endpoints are still in the graph.
        if (graphInfo.containsNode(pivotEdge.source()) && graphInfo.containsNode(pivotEdge.target())) {
            builder.discardNode(rootNode, true);
            graphInfo.setDistance(rootNode, midpoint(graphInfo, pivotEdge));
        }
    }

    public void applyTransform(RouteBuilder builder) {
        if (graphInfo.containsNode(pivotEdge.source()) && graphInfo.containsNode(pivotEdge.target())) {
            Distance pos = graphInfo.getNodePosition(rootNode);
            Distance mid = midpoint(graphInfo, pivotEdge);
            // Example: a root at (50,20) with a midpoint at (40,20) stores the offset (10,0).
            offsetX = pos.getX() - mid.getX();
            offsetY = pos.getY() - mid.getY();
            builder.removeNode(rootNode);
        }
    }

    public void applyLayout(RouteBuilder builder) {
        super.applyLayout(builder);
        // delete the bends from the edges
        for (NodeIterator nodes = this.nodes.newCursor(); LinearLayouter.stopFlag == 0 && nodes.hasNext(); nodes
                .advance()) {
            Node node = nodes.node();
            for (ArcIterator arcs = node.newLinkedCursor(); LinearLayouter.stopFlag == 0 && arcs.hasNext(); arcs
                    .advance()) {
                LayoutUtil.resetPath(graphInfo, arcs.current());
            }
            if (LinearLayouter.stopFlag != 0) {
                break;
            }
        }
        // generate the bends of the group edges
        if (reversed) {
            // Both lists are non-null here, because reversed is true only when grouping kept them.
            placeGroupBends(sourceGroupEdges);
            placeGroupBends(targetGroupEdges);
        }
    }

    /**
     * NO_VALUE records get no bend. For each keyed record, an Interval from the helper's center to
     * the centroid of the group's other nodes, spaced by defaultSpacing, gives one point through
     * Interval.offset. That point is appended to every edge in the group.
     */
    private void placeGroupBends(List edges) {
        for (Iterator it = edges.iterator(); LinearLayouter.stopFlag == 0 && it.hasNext();) {
            GroupEdgeRecord record = (GroupEdgeRecord) it.next();
            if (NO_VALUE.equals(record.getOwner())) {
                continue;
            }
            Distance pos = LayoutUtils.centroidOf(record.getOtherNodes(), graphInfo);
            Interval i1 = new Interval(graphInfo.getCenter(record.getRefNode()), pos);
            i1.setSpacing(defaultSpacing);
            Distance center = Interval.offset(pos, i1);
            for (ArcIterator arcs = record.getEdges(); LinearLayouter.stopFlag == 0 && arcs.hasNext(); arcs.advance()) {
                Arc a = arcs.current();
                graphInfo.getEdgePoints(a).addPoint(center.getX(), center.getY());
            }
            if (LinearLayouter.stopFlag != 0) {
                break;
            }
        }
    }

    protected void adjustBounds(RouteBuilder builder, Distance size) {
        // The pivot direction yields an angle against the x axis, which becomes the rotation
        // offset. The size argument becomes the rotation center.
        Distance src = graphInfo.getCenter(pivotEdge.source());
        Distance tgt = graphInfo.getCenter(pivotEdge.target());
        Interval dir = Interval.unit(LayoutUtils.pointBetween(src, tgt));
        double angle = Interval.angleBetween(new Interval(1, 0), dir);
        CenteredOffsetStage centerStage = new CenteredOffsetStage();
        centerStage.setOffset(angle);
        centerStage.setCenter(size);
        centerStage.prepare(this);
    }

    /**
     * Multiplying len/2 by (x1-x0)/len reduces to (x1-x0)/2, so the result is the plain midpoint.
     * Example: (0,0) and (4,2) give (2,1). Coincident centers give len 0, and the result is NaN.
     */
    private static Distance midpoint(LayoutGraph graphInfo, Arc e1) {
        Distance from = graphInfo.getCenter(e1.source());
        Distance to = graphInfo.getCenter(e1.target());
        double x0 = from.getX();
        double x1 = to.getX();
        double y0 = from.getY();
        double y1 = to.getY();
        double len = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        double dx = len / 2. * (x1 - x0) / len;
        double dy = len / 2. * (y1 - y0) / len;
        return new Distance(x0 + dx, y0 + dy);
    }

    /**
     * Static access to the private field for LinearPassAdapter. It returns the arc it was given.
     */
    static Arc setPivotEdge(GroupLayoutStage stage, Arc arc1) {
        stage.pivotEdge = arc1;
        return arc1;
    }
}
