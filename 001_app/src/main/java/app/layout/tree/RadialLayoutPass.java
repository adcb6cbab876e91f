package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout.NodeBox;
import app.layout2.PortConstraint;
import app.layout2.SweepItem;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.PointList;
import app.config.AbstractFilter;
import app.config.IntMaps;
import app.geom.Distance;

/**
 * Layout stage that places a grouped node together with its parent and siblings during routeEdges,
 * then in finish moves the group by the recorded offset and rebuilds its edge routes. The state
 * set in routeEdges (offset, halfSize, parentOffset, lastOffset, saved port constraints) is read
 * back in finish, so routeEdges must run first.
 */
class RadialLayoutPass implements LayoutStage {

    // Side indices of a subtree box.
    private static final int REVERSE_LOWER = 0;
    private static final int LOWER = 2;
    private static final int RIGHT = 1;
    private static final int IDENTITY = 3;

    private final LayoutGraph graph;
    private final Node node;
    private final LayoutStage nextPass;
    private final BaseTreeLayouter context;
    private final Matrix2D orientation;
    private final RoutingSettings spacing;

    private Attributes upperLabels;
    private Attributes lowerLabels;
    private Distance offset;
    private double halfSize;
    private Distance parentOffset;
    private Distance lastOffset;
    private NodeMap nodeGroups;
    private CapacityMap bendPoints;
    private Distance lastShift;

    private final WrappingNodePlacer owner;

    public RadialLayoutPass(WrappingNodePlacer owner, LayoutStage nextPass,
            BaseTreeLayouter context, LayoutGraph graph, Node node, Matrix2D orientation) {
        this.owner = owner;
        this.graph = graph;
        this.node = node;
        this.nextPass = nextPass;
        this.context = context;
        this.orientation = orientation;
        this.spacing = TreeLayout.getNodeData(node);
    }

    /**
     * Walks through arranging the group around its parent and recording
     * the offsets used when the final sweep is assembled.
     */
    public void routeEdges(NodeMap fixedPositions, NodeMap settings, NodeMap geometryHints) {
        int triOk = LayoutFlags.debugFlag;
        lowerLabels = graph.getAttributes(LayoutKeys.TARGET_PORT_CONSTRAINTS);
        upperLabels = graph.getAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINTS);
        nodeGroups = settings;
        bendPoints = IntMaps.newMapView();
        // Only for grouped nodes with port constraints: the graph's source and target constraint
        // maps are swapped for copies that keep each extent but set the side byte to 0, for the
        // edges of the group's members. finish puts the saved maps back.
        if (TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner)).containsKey(node)
                && (upperLabels != null || lowerLabels != null)) {
            HashMap updated = new HashMap<>();
            HashMap clipping = new HashMap<>();
            Bundle bundle = (Bundle) TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner))
                    .get(node);
            // The bundle stays marked only while its constraints are copied; afterwards only node
            // is marked.
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(bundle, true);
            if (upperLabels != null) {
                NodeIterator nodes = bundle.newCursor();
                while (nodes.hasCurrent()) {
                    Node head = nodes.getFirst();
                    ArcIterator upperIt = head.newReverseCursor();
                    while (upperIt.hasCurrent()) {
                        Arc target = upperIt.getNode();
                        PortConstraint current = (PortConstraint) upperLabels.get(target);
                        if (current != null) {
                            updated.put(target,
                                    PortConstraint.of((byte) 0, current.getExtent()));
                        }
                        upperIt.next();
                        if (triOk != 0) {
                            break;
                        }
                    }
                    nodes.next();
                    if (triOk != 0) {
                        break;
                    }
                }
                graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINTS, new FallbackPortMap(this, updated));
            }
            if (lowerLabels != null) {
                NodeIterator nodes = bundle.newCursor();
                do {
                    if (!nodes.hasCurrent()) {
                        break;
                    }
                    ArcIterator lowerIt = nodes.getFirst().newEdgeCursor();
                    if (triOk != 0) {
                        break;
                    }
                    while (lowerIt.hasCurrent()) {
                        Arc current = lowerIt.getNode();
                        PortConstraint updatedPc = (PortConstraint) lowerLabels.get(current);
                        if (updatedPc != null) {
                            clipping.put(current,
                                    PortConstraint.of((byte) 0, updatedPc.getExtent()));
                        }
                        lowerIt.next();
                        if (triOk != 0) {
                            break;
                        }
                    }
                    nodes.next();
                    if (triOk != 0) {
                        break;
                    }
                } while (triOk == 0);
                graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINTS, new PortConstraintProvider(this, clipping));
            }
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).unmark(bundle);
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(node, true);
        }
        registerNode(settings, node);
        if (TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner)).containsKey(node)) {
            // Assumes a grouped node has an incoming edge whose source is the parent.
            Node parent = node.getFirstIn().getSource();
            AbstractFilter parentMask = createFilter(parent, true);
            Bundle childBundle = new Bundle();
            NodeIterator childIt = parent.newNodeCursor();
            while (childIt.hasCurrent()) {
                Node item = childIt.getFirst();
                if (item != node) {
                    childBundle.add(item);
                }
                childIt.next();
                if (triOk != 0) {
                    break;
                }
            }
            // Siblings outside the group are unmarked so the parent is placed with the group
            // alone. They are marked again at the end of this block.
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).unmark(childBundle);
            Bundle subgroup = (Bundle) TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner))
                    .get(node);
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(subgroup, true);
            Node base = TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), parent, false);
            Bundle parentChildren = (Bundle) TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner))
                    .get(base);
            boolean scaleOk = parentChildren != null && !parentChildren.isEmpty()
                    && context.isOverlapAvoidance()
                    && WrappingNodePlacer.getOwner(owner).isWrapped(base);
            if (scaleOk) {
                TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(parentChildren, true);
            }
            // Source points of these edges are reset to zero before the parent is placed.
            ArcIterator released = node.newReverseCursor();
            while (released.hasCurrent()) {
                setOffset(released.getNode(), Distance.ZERO);
                released.next();
                if (triOk != 0) {
                    break;
                }
            }
            context.addNode(parent);
            LayoutStrategy pathStrategy = createRouter(orientation, parent);
            // The parent's position is saved here and written back after placement, so the parent
            // itself does not move.
            Distance saved = graph.getNodePosition(parent);
            EdgeList parked = new EdgeList();
            // Only when the parent is not yet visited: edges from the parent to the other group
            // members are collected before placement and removed from the graph afterwards.
            if (!Boolean.TRUE.equals(TreeLayout.getVisitedMap(WrappingNodePlacer.getOwner(owner)).get(parent))) {
                NodeIterator sibIt = subgroup.newCursor();
                while (sibIt.hasCurrent()) {
                    Node inner = sibIt.getFirst();
                    if (inner != node) {
                        parked.add(graph.getEdge(parent, inner));
                    }
                    sibIt.next();
                    if (triOk != 0) {
                        break;
                    }
                }
            }
            pathStrategy.computePlacement(parentMask, parentMask, graph, parent,
                    (byte) 0);
            if (!parked.isEmpty()) {
                ArcIterator parkedIt = parked.listCursor();
                while (parkedIt.hasCurrent()) {
                    Arc sibArc = parkedIt.getNode();
                    graph.removeEdge(sibArc);
                    parkedIt.next();
                    if (triOk != 0) {
                        break;
                    }
                }
            }
            graph.setNodeSize(parent, saved);
            Attributes siblingMask = createFilter(parent, false);
            SubtreeResult box = new SubtreeResult(orientation, (NodeLayout) siblingMask.get(node));
            // Sentinels so that the first member sets both minimum and maximum.
            double minLeft = Double.MAX_VALUE;
            double maxLeft = -Double.MAX_VALUE;
            double minRight = Double.MAX_VALUE;
            double maxRight = -Double.MAX_VALUE;
            NodeIterator boxIt = subgroup.newCursor();
            while (boxIt.hasCurrent()) {
                Node partner = boxIt.getFirst();
                SubtreeResult partnerBox = new SubtreeResult(orientation,
                        (NodeLayout) siblingMask.get(partner));
                box.include(partnerBox);
                Rectangle2D rect = partnerBox.getBounds();
                box.getRegion().setBounds(rect.getMinX(), rect.getMaxX(),
                        rect.getMinY(), rect.getMaxY());
                Distance leftPt = getMaxOffset(partner.getFirstIn());
                minLeft = Math.min(minLeft, leftPt.getX());
                maxLeft = Math.max(maxLeft, leftPt.getX());
                if (triOk != 0) {
                    break;
                }
                ArcIterator childMetrics = partner.newReverseCursor();
                do {
                    if (!childMetrics.hasCurrent()) {
                        break;
                    }
                    Distance rightPt = getMinOffset(childMetrics.getNode());
                    minRight = Math.min(minRight, rightPt.getX());
                    maxRight = Math.max(maxRight, rightPt.getX());
                    childMetrics.next();
                    if (triOk != 0) {
                        break;
                    }
                } while (triOk == 0);
                // Every member other than node is stored relative to node here, and finish adds
                // node's final position back to it. Example: member at x=130 and node at x=100 is
                // stored as 30; if node ends at x=250, the member lands at x=280. These two steps
                // must stay paired.
                if (partner != node) {
                    graph.setNodeSizeXY(partner,
                            graph.getNodeX(partner) - graph.getNodeX(node),
                            graph.getNodeY(partner) - graph.getNodeY(node));
                }
                boxIt.next();
                if (triOk != 0) {
                    break;
                }
            }
            // The first pair bounds the left segments (x of target anchors), the second the right
            // ones (x of source anchors). With an empty subgroup they remain at ±Double.MAX_VALUE.
            adjustBox(box, minLeft, maxLeft, minRight, maxRight);
            Rectangle2D rect = box.getBounds();
            // Shift between the outline bounds and the box centre. Example: outline centre x=50
            // and box centre x=40 give centerDx=10. Both box and region are moved by it, and it
            // becomes the offset that finish applies to node.
            double centerDx = rect.getCenterX() - box.getBox().getCenterX();
            double centerDy = rect.getCenterY() - box.getBaseY();
            // Sides 0 and 2 hold the shift as (dx, dy), sides 1 and 3 as (dy, dx).
            box.side(REVERSE_LOWER).setFirst(centerDx);
            box.side(LOWER).setFirst(centerDx);
            box.side(RIGHT).setSecond(centerDx);
            box.side(IDENTITY).setSecond(centerDx);
            box.side(REVERSE_LOWER).setSecond(centerDy);
            box.side(LOWER).setSecond(centerDy);
            box.side(RIGHT).setFirst(centerDy);
            box.side(IDENTITY).setFirst(centerDy);
            box.getBox().translate(centerDx, centerDy);
            box.getRegion().translate(centerDx, centerDy);
            box.moveTo(box.getBox().getCenterX(), box.getTopY());
            box.normalize();
            box.finishPath();
            TreeLayout.getCache(WrappingNodePlacer.getOwner(owner)).put(node, box.getPlacement());
            Box updatedRect = box.getBox();
            box.getRegion().expandTo(updatedRect.getLeft(), updatedRect.getTop(),
                    updatedRect.getRight(), updatedRect.getBottom());
            // The shift is found in oriented space and is mapped back through the inverse
            // orientation, so finish can add it straight to graph coordinates.
            offset = LayoutFlags.flagTransformPoint(orientation.getInverse(),
                    new Distance(centerDx, centerDy));
            TreeLayout.getOffsets(WrappingNodePlacer.getOwner(owner)).put(node, offset);
            // Half the box span; finish places the two route end points this far on either side of
            // node's centre.
            halfSize = box.getSpan() * 0.5d;
            // Marks are undone in the reverse order they were set: subgroup, then parentChildren,
            // then the siblings unmarked earlier.
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).unmark(subgroup);
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(node, true);
            if (scaleOk) {
                TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).unmark(parentChildren);
                TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(base, true);
            }
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).mark(childBundle, true);
        }
        // The next stage routes after this one but finishes before it, so stacked stages unwind in
        // reverse order.
        if (nextPass != null) {
            nextPass.routeEdges(fixedPositions, settings, geometryHints);
        }
    }

    private AbstractFilter createFilter(Node pivot, boolean useGroup) {
        return new NodeFilter(this, pivot, useGroup);
    }

    /**
     * Applies the item action to the node and to the nodes of its node-edge
     * cursor, and records the edge points of a wrapped node.
     */
    private void registerNode(NodeMap decorators, Node subject) {
        int triOk = LayoutFlags.debugFlag;
        releaseNode(subject);
        actionFor(decorators, subject).apply(graph, subject);
        NodeIterator followIt = subject.newNodeEdgeCursor();
        while (followIt.hasCurrent()) {
            Node neighbor = followIt.getFirst();
            releaseNode(neighbor);
            actionFor(decorators, neighbor).apply(graph, neighbor);
            followIt.next();
            if (triOk != 0) {
                return;
            }
            if (triOk != 0) {
                break;
            }
        }
        if (WrappingNodePlacer.getOwner(owner).isWrapped(subject)) {
            parentOffset = getSize(subject.getFirstIn());
            lastOffset = getPosition(subject.getFirstOut());
        }
    }

    /**
     * Hands a node with outgoing edges to the context.
     */
    private void releaseNode(Node probe) {
        if (probe.getOutDegree() > 0) {
            context.addNode(probe);
        }
    }

    /**
     * Picks the item action for a node and wraps it according to whether
     * the node is wrapped.
     */
    private ItemAction actionFor(NodeMap magnets, Node item) {
        ItemAction base;
        if (magnets == null || magnets.get(item) == null) {
            base = context.newItemAction();
        } else {
            base = (ItemAction) magnets.get(item);
            if (LayoutFlags.debugFlag != 0) {
                base = context.newItemAction();
            }
        }
        if (WrappingNodePlacer.getOwner(owner).isWrapped(item)) {
            return new PortEdgeRouter(this, base, magnets);
        }
        return new ForceBase(this, base);
    }

    // Adds the outline segments of the box; routing style 0 adds a peak at the centre.
    private void adjustBox(SubtreeResult box, double leftOffset, double rightOffset,
            double topOffset, double bottomOffset) {
        int triOk = LayoutFlags.debugFlag;
        double lift = spacing.getMinBusDistance();
        double bottomY = box.getTopY() - lift;
        double topY = box.getBottomY() + lift;
        double xCenter = box.getMidX();
        double xBase = box.getBaseY();
        box.addSegment(leftOffset, xBase, leftOffset, bottomY);
        if (spacing.getRoutingStyle() == 0) {
            box.addSegment(leftOffset, bottomY, xCenter, bottomY - lift);
            box.addSegment(xCenter, bottomY - lift, rightOffset, bottomY);
            if (triOk != 0) {
                box.addSegment(leftOffset, bottomY, rightOffset, bottomY);
            }
        } else {
            box.addSegment(leftOffset, bottomY, rightOffset, bottomY);
        }
        box.addSegment(rightOffset, bottomY, rightOffset, xBase);
        // The second side mirrors the first on the opposite edge of the box, with the peak
        // pointing the other way.
        box.addSegment(topOffset, xBase, topOffset, topY);
        if (spacing.getRoutingStyle() == 0) {
            box.addSegment(topOffset, topY, xCenter, topY + lift);
            box.addSegment(xCenter, topY + lift, bottomOffset, topY);
            if (triOk != 0) {
                box.addSegment(topOffset, topY, bottomOffset, topY);
            }
        } else {
            box.addSegment(topOffset, topY, bottomOffset, topY);
        }
        box.addSegment(bottomOffset, topY, bottomOffset, xBase);
        box.finishPath();
    }

    /**
     * Returns the source anchor of an edge in the coordinate space of the
     * owner's transform.
     */
    private Distance getMinOffset(Arc arc) {
        return LayoutFlags.flagTransformPoint(owner.getTransform(), graph.computeSourceAnchor(arc));
    }

    /**
     * Returns the target anchor of an edge in the coordinate space of the
     * owner's transform.
     */
    private Distance getMaxOffset(Arc arc) {
        return LayoutFlags.flagTransformPoint(owner.getTransform(), graph.computeTargetAnchor(arc));
    }

    /**
     * Returns the current source position of an edge in the coordinate
     * space of the routing pass.
     */
    private Distance getPosition(Arc arc) {
        return LayoutFlags.flagTransformPoint(owner.getTransform(), graph.getEdgeSourcePoint(arc));
    }

    /**
     * Returns the target point of an edge in the coordinate
     * space of the routing pass.
     */
    private Distance getSize(Arc arc) {
        return LayoutFlags.flagTransformPoint(owner.getTransform(), graph.getEdgeTargetPoint(arc));
    }

    /**
     * Transforms and stores the source point of an edge.
     */
    private void setOffset(Arc target, Distance pt) {
        graph.setEdgeSourcePoint(target, LayoutFlags.flagTransformPoint(owner.getTransform().getInverse(), pt));
    }

    /**
     * Transforms and stores the target position of an edge.
     */
    private void setPosition(Arc target, Distance pt) {
        graph.setEdgeTargetPoint(target, LayoutFlags.flagTransformPoint(owner.getTransform().getInverse(), pt));
    }

    /**
     * Creates the placer for a node, configured from the node's routing
     * settings.
     */
    public LayoutStrategy createRouter(Matrix2D arc, Node event) {
        OrthogonalRouter edge = new OrthogonalRouter(arc, PlacementStrategy.DEFAULT);
        RoutingSettings data = TreeLayout.getNodeData(event);
        edge.setSeparationRatio(data.getSeparationRatio());
        edge.setMinNodeDistance(data.getMinNodeDistance());
        return edge;
    }

    /**
     * Moves the group by the recorded offset, reroutes its edges and
     * restores the saved edge data and port constraints.
     */
    public void finish() {
        int triOk = LayoutFlags.debugFlag;
        // The next stage finishes first, so this group is moved after everything placed inside it.
        if (nextPass != null) {
            nextPass.finish();
        }
        groupBlock:
        if (TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner)).containsKey(node)) {
            // The current marks are saved before clearing and released at the end of the group
            // block.
            Bundle tap = new Bundle(TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).snapshot());
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).clear();
            double centreX = graph.getCenterX(node);
            double centreY = graph.getCenterY(node);
            Distance normalLeft;
            Distance normalRight;
            // End points lie halfSize from node's centre along the side axis, in an order set by
            // the orientation. Example: class 0, centre (100,50), halfSize 20 give left (100,30)
            // and right (100,70).
            switch (classifySide(orientation)) {
                case 0:
                    normalLeft = new Distance(centreX, centreY - halfSize);
                    normalRight = new Distance(centreX, centreY + halfSize);
                    break;
                case 2:
                    normalLeft = new Distance(centreX, centreY + halfSize);
                    normalRight = new Distance(centreX, centreY - halfSize);
                    break;
                case 1:
                    normalLeft = new Distance(centreX + halfSize, centreY);
                    normalRight = new Distance(centreX - halfSize, centreY);
                    break;
                default:
                    normalLeft = new Distance(centreX - halfSize, centreY);
                    normalRight = new Distance(centreX + halfSize, centreY);
                    break;
            }
            // node is moved by the offset found in routeEdges, and its node labels go with it.
            graph.setNodeSizeXY(node, graph.getNodeX(node) + offset.getX(),
                    graph.getNodeY(node) + offset.getY());
            Attributes sweepMap = graph.getAttributes(Keys.NODE_LABELS);
            if (sweepMap != null && sweepMap.get(node) != null) {
                SweepItem[] sweep = (SweepItem[]) sweepMap.get(node);
                for (int h = 0; h < sweep.length; h++) {
                    SweepItem pivot = sweep[h];
                    pivot.setLocation(pivot.getX() + offset.getX(),
                            pivot.getY() + offset.getY());
                    if (triOk != 0) {
                        break groupBlock;
                    }
                }
            }
            IntMap routes = buildRoutes(normalLeft, normalRight);
            Bundle bundle = (Bundle) TreeLayout.getGroupMap(WrappingNodePlacer.getOwner(owner))
                    .get(node);
            double dx = graph.getNodeX(node);
            double dy = graph.getNodeY(node);
            NodeIterator bundleIt = bundle.newCursor();
            while (bundleIt.hasCurrent()) {
                Node inner = bundleIt.getFirst();
                if (inner != node) {
                    graph.setNodeSizeXY(inner,
                            graph.getNodeX(inner) + dx, graph.getNodeY(inner) + dy);
                }
                placeEdgeBends(routes, inner);
                bundleIt.next();
                if (triOk != 0) {
                    break;
                }
            }
            alignChildren(bundle);
            TreeLayout.getLayoutContext(WrappingNodePlacer.getOwner(owner)).unmark(tap);
        }
        // Values recorded in bendPoints during this pass are written back into the settings map
        // for each edge that has one.
        ArcIterator restore = graph.edgeCursor();
        while (restore.hasCurrent()) {
            Arc arc = restore.getNode();
            if (bendPoints.get(arc) != null) {
                nodeGroups.set(arc, bendPoints.get(arc));
            }
            restore.next();
            if (triOk != 0) {
                break;
            }
        }
        // Restores the port constraint maps replaced in routeEdges. Nothing changes if none were
        // present.
        if (upperLabels != null) {
            graph.setAttribute(LayoutKeys.SOURCE_PORT_CONSTRAINTS, upperLabels);
        }
        if (lowerLabels != null) {
            graph.setAttribute(LayoutKeys.TARGET_PORT_CONSTRAINTS, lowerLabels);
        }
    }

    /**
     * Moves edge labels with the group. For a member's edges the move is the target's box position
     * and the label is placed again; edges from the member to a wrapped target are skipped. On
     * node's own edges, labels of the first incoming edge move by the offset only, and all others
     * by node's box position before being placed again.
     */
    private void alignChildren(Bundle bundle) {
        int triOk = LayoutFlags.debugFlag;
        Attributes labelsMap = graph.getAttributes(Keys.EDGE_LABELS);
        if (labelsMap != null) {
            NodeIterator children = bundle.newCursor();
            label_loop: while (children.hasCurrent()) {
                Node child = children.getFirst();
                if (triOk != 0) {
                    return;
                }
                Node leaf = child;
                // The inner pass runs once per child, since leaf is set to node after the edge
                // walk.
                while (leaf != node) {
                    ArcIterator siblings = child.newLinkedCursor();
                    while (siblings.hasCurrent()) {
                        Arc leafArc = siblings.getNode();
                        leaf = leafArc.getSource();
                        if (leaf == child && WrappingNodePlacer.getOwner(owner).isWrapped(leafArc.getTarget())) {
                            siblings.next();
                            if (triOk != 0) {
                                leaf = node;
                                continue label_loop;
                            }
                            continue;
                        }
                        NodeBox childLayout = graph.nodeBoxOf(leafArc.getTarget());
                        SweepItem[] childSweep = (SweepItem[]) labelsMap.get(leafArc);
                        if (childSweep != null) {
                            for (int s = 0; s < childSweep.length; s++) {
                                SweepItem sw = childSweep[s];
                                sw.setLocation(sw.getX() + childLayout.getX(),
                                        sw.getY() + childLayout.getY());
                                context.labelPlacer().place(graph, sw);
                                if (triOk != 0) {
                                    break;
                                }
                            }
                        }
                        siblings.next();
                        if (triOk != 0) {
                            leaf = node;
                            continue label_loop;
                        }
                    }
                    leaf = node;
                    if (triOk != 0) {
                        continue label_loop;
                    }
                }
                children.next();
                if (triOk != 0) {
                    break;
                }
            }
            double dx = offset.getX();
            double dy = offset.getY();
            ArcIterator arcs = node.newEdgeCursor();
            fixup: while (arcs.hasCurrent()) {
                Arc arc = arcs.getNode();
                SweepItem[] items = (SweepItem[]) labelsMap.get(arc);
                if (items != null) {
                    if (node.getFirstIn() == arc) {
                        for (int i = 0; i < items.length; i++) {
                            SweepItem sw = items[i];
                            sw.setLocation(sw.getX() + dx, sw.getY() + dy);
                            if (triOk != 0) {
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < items.length; i++) {
                            SweepItem sw = items[i];
                            sw.setLocation(sw.getX() + graph.nodeBoxOf(node).getX(),
                                    sw.getY() + graph.nodeBoxOf(node).getY());
                            context.labelPlacer().place(graph, sw);
                            if (triOk != 0) {
                                break;
                            }
                        }
                    }
                }
                arcs.next();
                if (triOk != 0) {
                    break fixup;
                }
            }
        }
    }

    private IntMap buildRoutes(Distance rightStart, Distance rightEnd) {
        int triOk = LayoutFlags.debugFlag;
        IntMap routes = IntMaps.newMap();
        ArcIterator arcs = node.newEdgeCursor();
        Node none;
        while (arcs.hasCurrent()) {
            Arc arc = arcs.getNode();
            PointList path = new PointList();
            none = TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), arc.getSource(), false);
            if (triOk != 0) {
                break;
            }
            if (none != arc.getSource()) {
                Arc inArc = arc.getSource().getFirstIn();
                // Remembered so placeEdgeBends can put this source point on each incoming edge of
                // a member.
                lastShift = graph.getEdgeSourcePoint(inArc);
                path.addAll(graph.getEdgePointList(inArc));
                path.add(graph.computeTargetAnchor(inArc));
            }
            path.addAll(graph.getEdgePointList(arc));
            path.add(rightStart);
            routes.set(TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), arc.getSource(), false),
                    path);
            arcs.next();
            if (triOk != 0) {
                break;
            }
        }
        none = node;
        arcs = none.newReverseCursor();
        while (arcs.hasCurrent()) {
            Arc arc = arcs.getNode();
            PointList path = graph.getEdgePointList(arc);
            path.add(0, rightEnd);
            Node alt = TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), arc.getTarget(), true);
            if (triOk != 0) {
                return routes;
            }
            routes.set(alt, path);
            arcs.next();
            if (triOk != 0) {
                break;
            }
        }
        return routes;
    }

    private void placeEdgeBends(IntMap routes, Node current) {
        int triOk = LayoutFlags.debugFlag;
        // For node itself, the end points recorded in registerNode are restored before the bends
        // are added.
        if (current == node) {
            setPosition(node.getFirstIn(), parentOffset);
            ArcIterator arcs = node.newReverseCursor();
            while (arcs.hasCurrent()) {
                setOffset(arcs.getNode(), lastOffset);
                arcs.next();
                if (triOk != 0) {
                    break;
                }
            }
        }
        byte routing = spacing.getRoutingStyle();
        ArcIterator arcs = current.newReverseCursor();
        while (arcs.hasCurrent()) {
            Arc arc = arcs.getNode();
            Distance anchor = graph.computeSourceAnchor(arc);
            double axisX = anchor.getX();
            double axisY = anchor.getY();
            if (triOk != 0) {
                break;
            }
            Node key = TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), arc.getTarget(), true);
            // The list is copied, so the stored route stays the same for the other members that
            // share the root.
            PointList list = new PointList(((PointList) routes.get(key)).toList());
            if (!list.isEmpty()) {
                Distance last = (Distance) list.last();
                // Routing style 1 adds a plain corner, style 0 one shifted by the bus distance.
                bend: {
                    // For identity, flip or half-turn orientations the corner shifts in y,
                    // otherwise in x. Style 1 adds a plain corner on the anchor axis. Style 0
                    // moves it by the minimum bus distance. Example: last y=200, bus 15, class 0
                    // give (axisX,185), and other horizontal classes give 215. Other styles add no
                    // corner.
                    if (isHorizontalSide(orientation)) {
                        if (routing == 1) {
                            list.add(0, new Distance(axisX, last.getY()));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        if (routing != 0) {
                            break bend;
                        }
                        if (classifySide(orientation) == 0) {
                            list.add(0,
                                    new Distance(axisX, last.getY() - spacing.getMinBusDistance()));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        list.add(0,
                                new Distance(axisX, last.getY() + spacing.getMinBusDistance()));
                        if (triOk == 0) {
                            break bend;
                        }
                    }
                    if (routing == 1) {
                        list.add(0, new Distance(last.getX(), axisY));
                        if (triOk == 0) {
                            break bend;
                        }
                    }
                    if (routing == 0) {
                        if (classifySide(orientation) == 3) {
                            list.add(0, new Distance(last.getX() - spacing.getMinBusDistance(), axisY));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        list.add(0, new Distance(last.getX() + spacing.getMinBusDistance(), axisY));
                    }
                }
            }
            if (!list.isEmpty()) {
                graph.setEdgeRoute(arc, list);
            }
            arcs.next();
            if (triOk != 0) {
                break;
            }
        }
        // Assumes every member has an incoming edge.
        Distance anchor = graph.computeTargetAnchor(current.getFirstIn());
        double axisX = anchor.getX();
        double axisY = anchor.getY();
        arcs = current.newEdgeCursor();
        while (arcs.hasCurrent()) {
            Arc arc = arcs.getNode();
            if (lastShift != null) {
                graph.setEdgeSourcePoint(arc, lastShift);
            }
            Node key = TreeLayout.resolveRootOf(WrappingNodePlacer.getOwner(owner), arc.getSource(), false);
            PointList list = new PointList(((PointList) routes.get(key)).toList());
            // Mirror of the outgoing case: the corner is added at the end of the list, with
            // opposite signs.
            if (!list.isEmpty()) {
                Distance first = (Distance) list.first();
                bend: {
                    if (isHorizontalSide(orientation)) {
                        if (routing == 1) {
                            list.add(new Distance(axisX, first.getY()));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        if (routing != 0) {
                            break bend;
                        }
                        if (classifySide(orientation) == 0) {
                            list.add(
                                    new Distance(axisX, first.getY() + spacing.getMinBusDistance()));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        list.add(new Distance(axisX, first.getY() - spacing.getMinBusDistance()));
                        if (triOk == 0) {
                            break bend;
                        }
                    }
                    if (routing == 1) {
                        list.add(new Distance(first.getX(), axisY));
                        if (triOk == 0) {
                            break bend;
                        }
                    }
                    if (routing == 0) {
                        if (classifySide(orientation) == 3) {
                            list.add(new Distance(first.getX() + spacing.getMinBusDistance(), axisY));
                            if (triOk == 0) {
                                break bend;
                            }
                        }
                        list.add(new Distance(first.getX() - spacing.getMinBusDistance(), axisY));
                    }
                }
            }
            if (!list.isEmpty()) {
                graph.setEdgeRoute(arc, list);
            }
            arcs.next();
            if (triOk != 0) {
                break;
            }
        }
    }

    /**
     * 0 for identity or horizontal flip, 2 for half turn or vertical flip, 3 for quarter turn or
     * transpose. Every other matrix falls to 1.
     */
    private int classifySide(Matrix2D view) {
        if (view.equalsMatrix(Matrix2D.IDENTITY) || view.equalsMatrix(Matrix2D.FLIP_HORIZONTAL)) {
            return 0;
        }
        if (view.equalsMatrix(Matrix2D.ROTATE_180) || view.equalsMatrix(Matrix2D.FLIP_VERTICAL)) {
            return 2;
        }
        if (view.equalsMatrix(Matrix2D.ROTATE_90) || view.equalsMatrix(Matrix2D.TRANSPOSE)) {
            return 3;
        }
        return 1;
    }

    /**
     * Tells whether the orientation is the identity, a flip or a half turn.
     */
    private boolean isHorizontalSide(Matrix2D plane) {
        return plane.equalsMatrix(Matrix2D.IDENTITY)
                || plane.equalsMatrix(Matrix2D.FLIP_HORIZONTAL)
                || plane.equalsMatrix(Matrix2D.ROTATE_180)
                || plane.equalsMatrix(Matrix2D.FLIP_VERTICAL);
    }

    /**
     * Package-level read access to this pass's state, for the objects it creates with itself as
     * argument.
     */
    static Attributes getUpperLabels(RadialLayoutPass link) {
        return link.upperLabels;
    }

    static Attributes getLowerLabels(RadialLayoutPass link) {
        return link.lowerLabels;
    }

    static BaseTreeLayouter getContext(RadialLayoutPass link) {
        return link.context;
    }

    static LayoutGraph getGraph(RadialLayoutPass link) {
        return link.graph;
    }

    static Matrix2D getOrientation(RadialLayoutPass link) {
        return link.orientation;
    }

    static int sideOf(RadialLayoutPass link, Matrix2D layoutTransform) {
        return link.classifySide(layoutTransform);
    }

    static CapacityMap getBendPoints(RadialLayoutPass link) {
        return link.bendPoints;
    }

    static WrappingNodePlacer getOuter(RadialLayoutPass link) {
        return link.owner;
    }
}
