package layout.ports.placement;

import app.config.IntMaps;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.Spacing;
import app.layout2.SpacingPhase;
import app.layout2.SweepItem;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Spacing phase that marks edges whose routing style uses side {@code 3}. When such edges exist, the segment lengths
 * and distances of the adjustable edges are temporarily enlarged and their styles replaced by copies without that
 * side; {@link #restoreSpacing()} puts the original styles back.
 */
class SpacingAdjuster extends SpacingPhase {

    /**
     * The extra space added to lengths and distances while spacing is applied.
     */
    private static final double SPACING = 15.0;

    /**
     * A small numerical tolerance.
     */
    private static final double EPSILON = 1.0E-5;

    /**
     * Provides the layout information of nodes and edges.
     */
    private NodeEdgeInfoProvider graph;

    /**
     * Optional holder of an extent limit and a boundary; the boundary is enlarged while spacing is applied.
     */
    private Context2 limitTracker;

    /**
     * Notified when the phase begins and when it ends.
     */
    private Transaction placer;

    /**
     * Supplies the node layouts and port label placements of a node and re-lays out the graph after spacing.
     */
    private LabelMath routing;

    /**
     * The layers whose start positions and heights define the layer boundaries.
     */
    private LayerList nodeList;

    /**
     * Maps each adjusted {@link RoutingSettings} to its original {@link EdgeStyle}, so that
     * {@link #restoreSpacing()} can put it back.
     */
    private HashMap savedStates;

    /**
     * An int map created once spacing has been applied.
     */
    private IntMap result;

    /**
     * Creates a new spacing adjuster phase operating on the given layout graph.
     *
     * @param graph     the layout graph to adjust spacing on
     * @param graphData provides the layout information of nodes and edges
     */
    SpacingAdjuster(final LayoutGraph graph, final NodeEdgeInfoProvider graphData) {
        // The superclass keeps the LayoutGraph as layoutGraph; the field named graph holds the
        // info provider, not the graph.
        super(graph);
        this.graph = graphData;
    }

    /**
     * Sets the component notified at the beginning and end of the phase.
     *
     * @param portPlacer the component to notify
     */
    void setPlacer(final Transaction portPlacer) {
        this.placer = portPlacer;
    }

    /**
     * Sets the component supplying node layouts and port label placements.
     *
     * @param boundsResolver the component to use
     */
    void setRouting(final LabelMath boundsResolver) {
        this.routing = boundsResolver;
    }

    /**
     * Sets the layers used to compute the layer boundaries.
     *
     * @param nodeOrder the layers
     */
    void setNodeList(final LayerList nodeOrder) {
        this.nodeList = nodeOrder;
    }

    /**
     * Sets the optional holder of the extent limit and boundary.
     *
     * @param limitTracker the holder to use, or {@code null}
     */
    void setLimitTracker(final Context2 limitTracker) {
        this.limitTracker = limitTracker;
    }

    /**
     * Returns the int map created once spacing has been applied.
     *
     * @return the map, or {@code null} if spacing was not applied
     */
    IntMap getResult() {
        return this.result;
    }

    /**
     * Returns the minimum distance of the given edge, at least the extent limit if a limit tracker is set.
     *
     * @param edge the edge to query
     *
     * @return the minimum distance
     */
    @Override
    protected double getSourceExtent(final Arc edge) {
        // A set limit tracker raises the distance to at least its extent limit, for example 10
        // with a limit of 20 gives 20.
        double dist = this.graph.getEdgeInfo(edge).getRoutingSettings().getMinDistance();

        if (this.limitTracker != null) {
            dist = Math.max(dist, this.limitTracker.getExtentLimit());
        }

        return dist;
    }

    /**
     * Returns the extent of the given node, at least the boundary if a limit tracker is set.
     *
     * @param node the node to query
     *
     * @return the node extent
     */
    @Override
    protected double getNodeExtent(final Node node) {
        // The extent is raised to at least the tracker's boundary, which runPhase enlarges by 15
        // while spacing is applied.
        double nodeWidth = this.graph.getNodeInfo(node).getLayout().getExtent();

        if (this.limitTracker != null) {
            nodeWidth = Math.max(nodeWidth, this.limitTracker.getBoundary());
        }

        return nodeWidth;
    }

    /**
     * Returns the label offset of the given edge.
     *
     * @param edge the edge to query
     *
     * @return always 0
     */
    @Override
    protected double getLabelOffset(final Arc edge) {
        return 0.0;
    }

    /**
     * Returns the offset stored in the layout information of the given edge.
     *
     * @param edge the edge to query
     *
     * @return the edge offset
     */
    @Override
    protected double getEdgeOffset(final Arc edge) {
        return this.graph.getEdgeInfo(edge).getOffset();
    }

    /**
     * Returns the minimum length of the first segment of the given edge.
     *
     * @param edge the edge to query
     *
     * @return the minimum first-segment length
     */
    @Override
    protected double getSourceSpan(final Arc edge) {
        return this.graph.getEdgeInfo(edge).getRoutingSettings().getMinFirstSegmentLength();
    }

    /**
     * Returns the minimum length of the last segment of the given edge.
     *
     * @param edge the edge to query
     *
     * @return the minimum last-segment length
     */
    @Override
    protected double getTargetSpan(final Arc edge) {
        return this.graph.getEdgeInfo(edge).getRoutingSettings().getMinLastSegmentLength();
    }

    /**
     * Marks the edges whose routing style uses side 3 on a relevant side. If any edge is marked, enlarges the lengths
     * and distances of all adjustable edges, replaces their styles by copies without side 3, enlarges the boundary and
     * the padding of the group nodes, and creates the result map.
     */
    @Override
    protected void runPhase() {
        super.runPhase();
        // begin here pairs with the commit at the end of this method; both run whether or not
        // spacing is needed.
        this.placer.begin(this.layoutGraph);

        final ArcIterator edgeIt = this.layoutGraph.arcIterator();

        while (edgeIt.hasNext()) {
            final Arc edge = edgeIt.getNode();
            final EdgeStyle routingStyle = this.graph.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle();
            final int sourceLayer = this.graph.getNodeInfo(edge.getSource()).getRank();
            final int targetLayer = this.graph.getNodeInfo(edge.getTarget()).getRank();

            // The branches are exclusive and checked in this order, so a loop is tested only on
            // its north side, edges within one rank only on their east side, and edges between
            // ranks on their south, west or center side.
            if (edge.isLoop() && isBottomSide(routingStyle.getNorthSide())) {
                this.markEdge(edge);
            } else if (sourceLayer == targetLayer
                    && isBottomSide(routingStyle.getEastSide())) {
                this.markEdge(edge);
            } else if (sourceLayer != targetLayer
                    && (isBottomSide(routingStyle.getSouthSide())
                    || isBottomSide(routingStyle.getWestSide())
                    || isBottomSide(routingStyle.getCenterSide()))) {
                this.markEdge(edge);
            }

            edgeIt.next();
        }

        // The adjustments below run only when this returns true.
        final boolean needsSpacing = this.needsSpacing();

        if (needsSpacing) {
            // savedStates is created only on this path; restoreSpacing reads it only when
            // needsSpacing holds.
            this.savedStates = new HashMap();

            for (ArcIterator edges = this.layoutGraph.arcIterator(); edges.hasNext();
                 edges.next()) {
                final Arc edge1 = edges.getNode();
                RoutingSettings routingStyle = this.graph.getEdgeInfo(edge1).getRoutingSettings();

                if (this.isAdjustable(edge1)) {
                    final EdgeStyle routingStyle1 = routingStyle.getRoutingStyle();

                    if (edge1.isLoop()) {
                        // A loop grows both end segments by 15 plus the largest side of its node's
                        // spacing, for example 10 + 15 + 8 = 33.
                        final double selfLoop = this.measureNode(edge1.getSource());
                        routingStyle.setMinFirstSegmentLength(routingStyle.getMinFirstSegmentLength() + SPACING + selfLoop);
                        routingStyle.setMinLastSegmentLength(routingStyle.getMinLastSegmentLength() + SPACING + selfLoop);
                    } else {
                        // Mode 1 forces the first segment to length 0; otherwise only a positive
                        // length is enlarged, so 20 becomes 35 and 0 stays 0.
                        if (routingStyle1.getSourceMode() == 1) {
                            routingStyle.setMinFirstSegmentLength(0.0);
                        } else {
                            final double value = (routingStyle.getMinFirstSegmentLength() > 0.0)
                                    ? (routingStyle.getMinFirstSegmentLength() + SPACING)
                                    : 0.0;
                            routingStyle.setMinFirstSegmentLength(value);
                        }

                        // The last segment follows the same rule, using the target mode.
                        if (routingStyle1.getTargetMode() == 1) {
                            routingStyle.setMinLastSegmentLength(0.0);
                        } else {
                            final double value = (routingStyle.getMinLastSegmentLength() > 0.0)
                                    ? (routingStyle.getMinLastSegmentLength() + SPACING)
                                    : 0.0;
                            routingStyle.setMinLastSegmentLength(value);
                        }
                    }

                    // Lengths and distance are enlarged each time an edge is visited, even when
                    // its settings object is shared; applyLayout takes 15 off per edge as well.
                    final double vd = SPACING;
                    routingStyle.setMinDistance(routingStyle.getMinDistance() + vd);

                    // Each settings object gets its style replaced only once; a second pass would
                    // save the copy as the original and restoreSpacing would put the copy back.
                    if (this.savedStates.containsKey(routingStyle)) {
                        continue;
                    }

                    // The original style is left unchanged and only the copy is edited, so
                    // restoreSpacing can reinstate the untouched object.
                    final EdgeStyle state = routingStyle1.copy();
                    routingStyle.setRoutingStyle(state);
                    this.savedStates.put(routingStyle, routingStyle1);

                    // Side 3 is replaced per side: north, east and west become 0, south becomes 2
                    // and center becomes 1.
                    if (isBottomSide(routingStyle1.getNorthSide())) {
                        state.setNorthSide((byte) 0);
                    }

                    if (isBottomSide(routingStyle1.getSouthSide())) {
                        state.setSouthSide((byte) 2);
                    }

                    if (isBottomSide(routingStyle1.getEastSide())) {
                        state.setEastSide((byte) 0);
                    }

                    if (isBottomSide(routingStyle1.getCenterSide())) {
                        state.setCenterSide((byte) 1);
                    }

                    if (isBottomSide(routingStyle1.getWestSide())) {
                        state.setWestSide((byte) 0);
                    }
                }
            }

            if (this.limitTracker != null) {
                // restoreSpacing subtracts the same 15 again.
                this.limitTracker.setBoundary(this.limitTracker.getBoundary() + SPACING);
            }

            final PortGroup bundle = (PortGroup) this.layoutGraph.getData(Config2.I).get(
                    this.layoutGraph);

            // Group padding is enlarged only when the port group is present, active and has a
            // bundle.
            if ((bundle != null) && bundle.isActive()) {
                final Bundle gn = bundle.getBundle();

                if (gn != null) {
                    final NodeIterator children = gn.newCursor();

                    while (children.hasNext()) {
                        final Node group = children.getFirst();
                        final PortInfo sibling = graph.getNodeInfo(group);

                        // Only NodeInfo entries carry padding; other kinds of node info are
                        // skipped.
                        if (sibling instanceof NodeInfo) {
                            final NodeInfo info = (NodeInfo) sibling;
                            final Spacing padding = info.getPadding();
                            // The arguments are in the order left, right, top, bottom; right and
                            // bottom grow by 15, so (5, 5, 5, 5) becomes (5, 20, 5, 20).
                            info.setPadding(Spacing.of(padding.left, padding.right + SPACING,
                                    padding.top, padding.bottom + SPACING));
                        }

                        children.next();
                    }
                }
            }

            // A non-null result is how getResult tells callers that spacing was applied.
            this.result = IntMaps.newMap();
        }

        this.placer.commit(this.layoutGraph, false);
    }

    /**
     * Returns the largest of the four sides of the node's spacing; for example, sides 2, 8, 3 and
     * 1 give 8.
     */
    private double measureNode(final Node node) {
        final Spacing nb = Spacing.of(this.layoutGraph, node);
        return Math.max(nb.top,
                Math.max(nb.left, Math.max(nb.bottom, nb.right)));
    }

    /**
     * Restores all spacing modifications made by this phase.
     * Reverts the modified {@link EdgeStyle} values to their original states
     * by restoring from the saved mapping.
     */
    void restoreSpacing() {
        // Without spacing there is nothing saved, and savedStates may be null.
        if (!this.needsSpacing()) {
            return;
        }

        final Iterator keys = this.savedStates.keySet().iterator();

        while (keys.hasNext()) {
            final RoutingSettings obj = (RoutingSettings) keys.next();
            // Each settings object gets back the style object it had before runPhase.
            obj.setRoutingStyle((EdgeStyle) this.savedStates.get(obj));
        }

        if (this.limitTracker != null) {
            this.limitTracker.setBoundary(this.limitTracker.getBoundary() - SPACING);
        }

        // Dropping the map means a second call finds no saved styles.
        this.savedStates = null;
    }

    /**
     * If spacing was applied, takes the extra space off the lengths and distances of the adjustable edges and
     * adjusts those edges before the layout is applied; afterwards the graph is laid out again.
     */
    @Override
    protected void applyLayout() {
        // The extra 15 is taken off before the superclass lays out, so 35 goes back to 20 and a
        // length of 0 stays 0.
        if (this.needsSpacing()) {
            final NodeList edgesToSwap = new NodeList();

            for (ArcIterator edges = this.layoutGraph.arcIterator(); edges.hasNext();
                 edges.next()) {
                final Arc edge = edges.getNode();

                if (this.isAdjustable(edge)) {
                    final RoutingSettings obj = this.graph.getEdgeInfo(edge).getRoutingSettings();
                    obj.setMinDistance(obj.getMinDistance() - SPACING);
                    obj.setMinFirstSegmentLength(
                            (obj.getMinFirstSegmentLength() > 0.0)
                                    ? (obj.getMinFirstSegmentLength() - SPACING) : 0.0);
                    obj.setMinLastSegmentLength(
                            (obj.getMinLastSegmentLength() > 0.0)
                                    ? (obj.getMinLastSegmentLength() - SPACING) : 0.0);
                    edgesToSwap.add(edge);
                }
            }

            // Adjusting the affected edges has to happen before super.applyLayout uses them.
            this.adjustNodes(edgesToSwap, null, null);
        }

        super.applyLayout();

        // The relayout runs after the superclass layout, and only when spacing was applied.
        if (this.needsSpacing()) {
            this.routing.relayout(this.layoutGraph);
        }
    }

    /**
     * Returns the source port or the source anchor of the given edge.
     *
     * @return the source port if {@code endpoints} is set, otherwise the source anchor
     */
    @Override
    protected Object getSourceLabel(final Arc edge, final Attributes nodes,
                                    final boolean endpoints) {
        final EdgeDirection pd = this.graph.getEdgeInfo(edge);

        if (endpoints) {
            return pd.getSourcePort();
        }

        return pd.getSourceAnchor();
    }

    /**
     * Returns the target label or the target anchor of the given edge.
     *
     * @return the target label if {@code boundaryEdge} is set, otherwise the target anchor
     */
    @Override
    protected Object getTargetLabel(final Arc edge, final Attributes endpoints,
                                    final boolean boundaryEdge) {
        final EdgeDirection pd = this.graph.getEdgeInfo(edge);

        if (boundaryEdge) {
            return pd.getTargetLabel();
        }

        return pd.getTargetAnchor();
    }

    /**
     * Side value 3 is the one this phase marks and replaces.
     */
    private static boolean isBottomSide(final byte side) {
        return side == 3;
    }

    /**
     * Returns whether the routing style of the given edge is source-marked.
     *
     * @return the flag of the edge's routing style
     */
    @Override
    protected boolean isSourceMarked(final Arc edge) {
        return this.graph.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle().isSourceMarked();
    }

    /**
     * Returns the source or target mode of the given edge's routing style.
     *
     * @return the source mode if {@code fromConstraint} is set, otherwise the target mode
     */
    @Override
    protected byte getPortSide(final Arc edge,
                               final boolean fromConstraint) {
        final EdgeStyle routingStyle = this.graph.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle();
        return fromConstraint ? routingStyle.getSourceMode() : routingStyle.getTargetMode();
    }

    /**
     * Returns whether the routing style of the given edge is flipped.
     *
     * @return the flag of the edge's routing style
     */
    @Override
    protected boolean isFlipped(final Arc edge,
                                final boolean ports) {
        return this.graph.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle().isFlipped();
    }

    /**
     * Returns the spacing of the given edge's routing style.
     *
     * @return the spacing
     */
    @Override
    protected double getEdgeSpacing(final Arc edge) {
        return this.graph.getEdgeInfo(edge).getRoutingSettings().getRoutingStyle().getSpacing();
    }

    /**
     * Extends the offset computed by the superclass so that it reaches the node layouts and port labels at the
     * edge's source or target node.
     *
     * @return the largest offset found
     */
    @Override
    protected double getAnchorOffset(final Arc edge, final Distance nodeCenter,
                                     final Distance anchorPos, final boolean edges) {
        double off = super.getAnchorOffset(edge, nodeCenter, anchorPos,
                edges);
        // The flag picks the end of the edge: source when set, otherwise target.
        final Node node = edges ? edge.getSource() : edge.getTarget();
        final ArrayList ile = this.routing.nodeLayoutsOf(node);

        if (ile != null) {
            for (Iterator tasks = ile.iterator(); tasks.hasNext(); ) {
                final NodeLayout task = (NodeLayout) tasks.next();

                // Only node layouts anchored at this edge's end point within a tolerance of 1e-5
                // are considered.
                if (this.isNear(edge, task, edges)) {
                    final Distance origin = this.layoutGraph.getCenter(task.getAnchor());

                    // Modes 0 and 2 are measured against the x of the node center, modes 1 and 3
                    // against its y; modes 2 and 1 also add the left or right extent.
                    if (task.getMode() == 0) {
                        final double nodeX = origin.getX() + task.getOffsetY();
                        off = Math.max(off, Math.abs(nodeCenter.getX() - nodeX));
                    } else if (task.getMode() == 2) {
                        final double nodeY = origin.getX() + task.getOffsetY()
                                + task.getLeftExtent();
                        off = Math.max(off, Math.abs(nodeCenter.getX() - nodeY));
                    } else if (task.getMode() == 3) {
                        final double nodeX = origin.getY() + task.getOffsetX();
                        off = Math.max(off, Math.abs(nodeCenter.getY() - nodeX));
                    } else if (task.getMode() == 1) {
                        final double nodeY = origin.getY() + task.getOffsetX()
                                + task.getRightExtent();
                        off = Math.max(off, Math.abs(nodeCenter.getY() - nodeY));
                    }
                }
            }
        }

        final ArrayList pls = this.routing.portLabelsOf(node);

        if ((pls != null) && !pls.isEmpty()) {
            for (Iterator it = pls.iterator(); it.hasNext(); ) {
                final PortLabelPlacement pl = (PortLabelPlacement) it.next();

                if (this.isRelated(edge, pl)) {
                    double levelY;

                    // A right-aligned label uses center plus coordinate minus half its width,
                    // otherwise plus half; center 100, coordinate 10 and width 20 give 100 or 120.
                    if (pl.getLabel().isRightAligned()) {
                        levelY = this.layoutGraph.getCenterY(node) + pl.getCoordinate()
                                - (pl.getWidth() * 0.5);
                    } else {
                        levelY = this.layoutGraph.getCenterY(node) + pl.getCoordinate()
                                + (pl.getWidth() * 0.5);
                    }

                    off = Math.max(off, Math.abs(nodeCenter.getY() - levelY));
                }
            }
        }

        return off;
    }

    private boolean isRelated(final Arc edge,
                              final PortLabelPlacement pl) {
        // A label is related when it sits on the edge itself, or when its node layout is one of
        // the edge's sweep items.
        if (pl.getEdge() == edge) {
            return true;
        }

        if (this.sweepItems != null) {
            final SweepItem[] tasks = (SweepItem[]) this.sweepItems.get(edge);

            if (tasks != null) {
                for (int i = 0; i < tasks.length; i++) {
                    if (tasks[i] == pl.getNodeLayout()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isNear(final Arc edge, final NodeLayout task,
                           final boolean outer) {
        final Distance p = outer ? this.layoutGraph.getEdgeSourcePoint(edge)
                : this.layoutGraph.getEdgeTargetPoint(edge);
        // The flag selects the source point when set and the target point otherwise.
        return task.getAnchorPoint().distanceTo(p) < 1.0E-5D;
    }

    /**
     * Returns the vertical bounds of the whole graph when no bounds are cached and the graph has data for
     * {@code Config2.n}; otherwise the bounds of the superclass.
     *
     * @return a two-element array {@code [minY, maxY]}
     */
    @Override
    protected double[] getRangeBounds() {
        // Whole-graph bounds are used only when nothing is cached and the graph has data for
        // Config2.n.
        if ((this.cachedBounds == null)
                && (this.layoutGraph.getData(Config2.n) != null)) {
            final Rectangle2D bnds = LayoutUtil.boundsOf(this.layoutGraph, this.layoutGraph.nodeIterator(),
                    this.layoutGraph.arcIterator(), true, true, true);
            return (new double[]{bnds.getMinY(), bnds.getMaxY()});
        }

        return super.getRangeBounds();
    }

    /**
     * Returns the start of every layer followed by the end of the last layer.
     *
     * @return the layer boundary positions
     */
    @Override
    protected double[] getLayerBoundaries() {
        // The result has one more entry than there are layers; layers starting at 0 with height 30
        // and at 50 with height 40 give [0, 50, 90], and no layers give [0.0].
        final int count = this.nodeList.size();
        double[] bound = new double[count + 1];
        int i = 0;

        while (i < count) {
            final Layer layer = this.nodeList.get(i);
            bound[i] = layer.getStart();

            if (i == (count - 1)) {
                bound[i + 1] = layer.getStart() + layer.getHeight();
            }

            i++;
        }

        return bound;
    }
}
