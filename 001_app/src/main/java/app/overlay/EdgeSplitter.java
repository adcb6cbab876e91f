/*
 * Splits an existing edge at a picked point so that it runs through a given node. The edge is
 * found by hit testing and the nearest segment is chosen. Bends and labels are then shared between
 * the original edge and a new edge that uses the original connector's partner, and both halves are
 * anchored on the node. routeEdgeAt feeds the hit edge to a WeakPaintable handler, paintEdge
 * previews the partner in a scratch graph, and reconnectEdge performs the split inside one update
 * bracket. When autoRoute is on and the connector is routable, bends that end up inside the node
 * are trimmed afterwards.
 */
package app.overlay;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.group.GraphContext;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

class EdgeSplitter {
    private boolean enabled;
    /**
     * False by default; when true, updateEdge and refreshEdge trim bends inside the node after a
     * split.
     */
    private boolean autoRoute;

    /**
     * Lazily filled cache of the class loaded in isRoutable, shared by all instances.
     */
    static Class fxClass;

    /**
     * Edge-data key whose value moves from the old edge to the new one when neither end of a
     * grouped edge is its real end.
     */
    private static final String TARGET_PORT_KEY = "HierarchyManager.InterEdgeData.TARGET_PORT";

    EdgeSplitter() {
        this.enabled = true;
    }

    /**
     * The handler is bound to this splitter; routeEdgeAt later fills in its targets.
     */
    WeakPaintable createHandler() {
        return new WeakPaintable(this, null);
    }

    /**
     * The paintable must be a WeakPaintable, such as one from createHandler, or the cast fails. A
     * miss still passes a null edge along with the point.
     */
    void routeEdgeAt(Coordinate canvas, double screenX, double screenY,
                     Paintable paintable) {
        Distance point = new Distance(screenX, screenY);
        Arc edge = findEdgeAt(canvas, point);
        ((WeakPaintable) paintable).setTargets(canvas.getEditable(), edge, point);
    }

    /**
     * Builds a throwaway EditableValue holding the connector's end nodes, or one node for a loop.
     * It gives the partner connector inert ports at its current anchors, attaches it between those
     * nodes, and paints it marked as routed.
     */
    protected void paintEdge(Graphics2D g, ConnectorBase connector, Distance point) {
        EditableValue table = new EditableValue();
        table.createNode(connector.getStartEnd().getNode());
        if (!connector.getEdge().isLoop()) {
            table.createNode(connector.getEndEnd().getNode());
        }
        ConnectorBase partner = connector.getPartner();
        partner.setStartPort(new InertPort(partner.getStartAnchor()));
        partner.setEndPort(new InertPort(partner.getEndAnchor()));
        table.addEdge(table.firstNode(), table.lastNode(), partner);
        partner.setRouted(true);
        partner.paint(g);
    }

    /**
     * Starts from a rectangle with width and height -1, grows it by the connector and both end
     * shapes, then rounds outward to whole pixels. Example: x 1.2 and width 3.5 give minX 1 and
     * maxX ceil(4.7) = 5, so width 4.
     */
    protected Rectangle getEdgeBounds(ConnectorBase connector, Distance point) {
        Rectangle2D.Double bounds = new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
        connector.extendBounds(bounds);
        connector.getStartEnd().expandBounds(bounds);
        connector.getEndEnd().expandBounds(bounds);
        int minX = (int) Math.floor(bounds.getX());
        int minY = (int) Math.floor(bounds.getY());
        int maxX = (int) Math.ceil(bounds.getX() + bounds.getWidth());
        int maxY = (int) Math.ceil(bounds.getY() + bounds.getHeight());
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the edge only if it belongs to this canvas's editable graph and the point lies
     * outside both ends. An end is its NodePort where one exists, otherwise the node's end shape. A
     * point on an end yields null.
     */
    protected Arc findEdgeAt(Coordinate canvas, Distance point) {
        double x = point.getX();
        double y = point.getY();
        Arc edge = hitTestEdge(canvas, x, y);
        EditableValue table = canvas.getEditable();
        // Edges from another graph are rejected by an identity comparison with this canvas's
        // editable graph.
        if (edge != null && edge.getGraph() == table) {
            ConnectorBase connector = table.connectorOf(edge);
            NodePort first = NodePort.forSource(connector);
            if (first == null ? !table.endOf(edge.getSource()).contains(x, y) : !first.contains(x, y)) {
                NodePort last = NodePort.forTarget(connector);
                if (last == null ? !table.endOf(edge.getTarget()).contains(x, y) : !last.contains(x, y)) {
                    return edge;
                }
            }
        }
        return null;
    }

    /**
     * Picks the item at the point and maps it to an edge. A direct edge hit is returned as is,
     * while a bend, label or node hit yields its edge only when that connector is hittable and its
     * own geometry contains the point. Any other hit gives null.
     */
    private Arc hitTestEdge(Coordinate canvas, double x, double y) {
        Envelope envelope = pickItem(canvas, x, y);
        if (envelope.isDirectEdge()) {
            return envelope.getEdge();
        } else if (envelope.isBendHit()) {
            Arc edge = envelope.getBend().getEdge();
            ConnectorBase connector = canvas.getEditable().connectorOf(edge);
            if (connector.isHittable() && connector.hitsPoint(x, y)) {
                return edge;
            }
        } else if (envelope.isLabelHit()) {
            Arc edge = envelope.getHandle().getEdge();
            ConnectorBase connector = canvas.getEditable().connectorOf(edge);
            if (connector.isHittable() && connector.hitsPoint(x, y)) {
                return edge;
            }
        } else if (envelope.isNodeHit()) {
            ConnectorBase connector = envelope.getNodeRef().getConnector();
            if (connector.isHittable() && connector.hitsPoint(x, y)) {
                return connector.getEdge();
            }
        }
        return null;
    }

    /**
     * The finally closes the beginUpdate/endUpdate bracket even if moveEdgeEnd throws.
     */
    protected void reconnectEdge(EditableValue table, Arc edge, Distance point, Node node) {
        table.beginUpdate();
        try {
            moveEdgeEnd(table, edge, point, node);
        } finally {
            table.endUpdate();
        }
    }

    /**
     * Splits edge at point so that two halves meet at node. The original connector carries one
     * half and its partner connector carries the new edge.
     */
    private void moveEdgeEnd(EditableValue table, Arc edge, Distance point, Node node) {
        boolean skip = ConnectionEnd.skipLoop;

        table.detachNodes(new NodeList(edge).listCursor());
        ConnectorBase connector = table.connectorOf(edge);
        // Label bounds are saved before any edit so the labels can be redistributed once both
        // halves exist.
        DoubleRect[] labelBounds = new DoubleRect[connector.getLabelCount()];
        int i = 0;
        while (i < labelBounds.length) {
            labelBounds[i] = connector.getLabel(i).getBounds();
            ++i;
            if (skip) {
                break;
            }
        }
        ConnectorBase partner = connector.getPartner();
        // Segment 0 runs from the start anchor to the first bend, segment k from bend k-1 to bend
        // k, and the last from the final bend to the end anchor.
        int segment = findNearestSegment(connector, point);

        Distance anchor;
        ConnectorBase moved;
        ConnectorBase other;

        if (segment > -1) {
            // On a non-loop elbow connector the point is projected onto the chosen segment;
            // otherwise it is used as is.
            anchor = computeBendPoint(table, edge, connector, segment, point);
            transferEdgeEnd(table, edge, node, partner);

            // After transferEdgeEnd the original edge either ends at node or starts there. moved
            // is the half that now ends at node, and other is the half that starts there.
            int atTarget = edge.getTarget() == node ? 1 : 0;
            moved = atTarget != 0 ? connector : partner;
            other = atTarget != 0 ? partner : connector;

            // split the bends at the chosen segment between both halves
            trim:
            {
                // Split on the first segment: the half ending at node gets no bends and the other
                // half keeps them all.
                if (segment < 1) {
                    moved.clearBends();
                    if (!skip) {
                        break trim;
                    }
                }
                // Split on the closing segment, whose index equals the bend count: the half
                // starting at node gets no bends.
                if (segment > connector.getBendCount() - 1) {
                    other.clearBends();
                    if (!skip) {
                        break trim;
                    }
                }
                // Removes moved's bends from index segment upward, counting down so lower indexes
                // stay valid. For example, 3 bends and segment 1 remove bends 2 and 1, leaving
                // bend 0.
                int count = moved.getBendCount();
                do {
                    int index = count;
                    count = index - 1;
                    if (index <= segment) {
                        break;
                    }
                    moved.removeBend(moved.bendAt(count));
                    if (skip) {
                        break;
                    }
                } while (!skip);

                // Removes other's bends below segment, from segment-1 down to 0. With segment 1
                // only bend 0 goes, leaving the original bends 1 and 2.
                count = segment;
                do {
                    int index = count;
                    count = index - 1;
                    if (index <= 0) {
                        break;
                    }
                    other.removeBend(other.bendAt(count));
                    if (skip) {
                        break;
                    }
                } while (!skip);
            }

            if (edge.getTarget() == node) {
                moved = connector;
                other = partner;
            } else {
                moved = partner;
                other = connector;
            }
        } else {
            // No segment found: the raw point becomes the anchor and no bends are split.
            anchor = point;
            transferEdgeEnd(table, edge, node, partner);

            if (edge.getTarget() == node) {
                moved = connector;
                other = partner;
            } else {
                moved = partner;
                other = connector;
            }
        }

        ConnectionEnd end = table.endOf(node);
        // The meeting point stays at the anchor only if it lies within node's end shape; otherwise
        // the end's default point is used.
        Distance target = end.contains(anchor.getX(), anchor.getY()) ? anchor : new Distance(end.getDefaultX(), end.getDefaultY());
        table.placeSource(other.getEdge(), target);
        table.placeTarget(moved.getEdge(), target);

        // The two sides that meet at node are given a null NodePort.
        NodePort.assignSource(null, other);
        NodePort.assignTarget(null, moved);

        // each label stays on the half whose copy lies closer to its old position
        int length = labelBounds.length;
        // Counting down lets removeLabel drop an index without shifting labels still to be
        // visited. The partner must have a label at every index the connector has. Example: if the
        // original label moved 10 units from its saved position and the partner copy 2, then 100 >
        // 4, so the copy is rebased to the saved bounds and the original is removed.
        do {
            int index = length;
            length = index - 1;
            if (index <= 0) {
                break;
            }
            EdgeLabel label = connector.getLabel(length);
            EdgeLabel label1 = partner.getLabel(length);
            if (skip) {
                return;
            }
            if (squaredDistance(labelBounds[length], label.getBounds()) > squaredDistance(labelBounds[length], label1.getBounds())) {
                label1.setBounds(label1.rebase(labelBounds[length]));
                connector.removeLabel(length);
                if (!skip) {
                    continue;
                }
            }
            label.setBounds(label.rebase(labelBounds[length]));
            partner.removeLabel(length);
            if (skip) {
                break;
            }
        } while (!skip);

        // Both halves then get the same optional auto-route pass against node.
        updateEdge(table, edge, node);
        refreshEdge(table, partner.getEdge(), node);
    }

    /**
     * Reconnects edge so it ends or starts at node, and adds a second edge over connector covering
     * the rest. In a GraphContext that keeps data for the edge, the recorded real ends decide the
     * shape. If the current target is the real one, edge becomes realSource to node and the new
     * edge runs node to the old target. If only the source is real, edge becomes node to
     * realTarget and the new edge runs old source to node. If neither is real, the new edge is
     * attached to node and realTarget, and any TARGET_PORT_KEY value moves to it. Without such
     * data, edge is reattached from its source to node.
     */
    private static void transferEdgeEnd(EditableValue table, Arc edge, Node node, ConnectorBase connector) {
        boolean skip = ConnectionEnd.skipLoop;
        GraphContext context = table.getContext();
        if (context != null && context.hasEdgeData(edge)) {
            Node oldTarget;
            if (edge.getTarget() == context.getRealTarget(edge)) {
                oldTarget = edge.getTarget();
                context.setEnds(edge, context.getRealSource(edge), node);
                table.addEdge(node, oldTarget, connector);
                if (!skip) {
                    return;
                }
            }
            Node oldSource;
            if (edge.getSource() == context.getRealSource(edge)) {
                oldSource = edge.getSource();
                context.setEnds(edge, node, context.getRealTarget(edge));
                table.addEdge(oldSource, node, connector);
                if (!skip) {
                    return;
                }
            }
            Object tag = context.getEdgeData(edge).get(TARGET_PORT_KEY);
            Node realTarget = context.getRealTarget(edge);
            oldTarget = edge.getTarget();
            context.setEnds(edge, context.getRealSource(edge), node);
            Arc newEdge = table.addEdge(node, oldTarget, connector);
            context.attachEnds(newEdge, node, realTarget);
            if (tag == null) {
                return;
            }
            context.getEdgeData(edge).remove(TARGET_PORT_KEY);
            context.getEdgeData(newEdge).put(TARGET_PORT_KEY, tag);
            if (!skip) {
                return;
            }
        }
        Node oldTarget = edge.getTarget();
        table.reattach(edge, edge.getSource(), node);
        table.addEdge(node, oldTarget, connector);
    }

    /**
     * Compares positions only; the squared value keeps the ordering without a square root.
     */
    private static double squaredDistance(DoubleRect a, DoubleRect b) {
        Distance p1 = a.getPosition();
        Distance p2 = b.getPosition();
        double dx = p2.getX() - p1.getX();
        double dy = p2.getY() - p1.getY();
        return dx * dx + dy * dy;
    }

    /**
     * Walks the polyline from the start anchor through the bends to the end anchor and returns the
     * index of the segment closest to point by squared distance. A strictly smaller distance wins,
     * so ties keep the earlier segment. For example, a point on the stretch between bend 0 and
     * bend 1 gives 1, and with no bends the single segment gives 0. The result stays -1 only when
     * no distance compares below infinity.
     */
    protected int findNearestSegment(ConnectorBase connector, Distance point) {
        boolean skip = ConnectionEnd.skipLoop;
        double px = point.getX();
        double py = point.getY();
        double best = Double.POSITIVE_INFINITY;
        int result = -1;
        AnchorLocator startAnchor = connector.getStartAnchor();
        ConnectionEnd startEnd = connector.getStartEnd();
        double lastX = startAnchor.computeX(startEnd);
        double lastY = startAnchor.computeY(startEnd);
        int index = 0;
        NodeEdgeIterator it = connector.getBendIterator();
        while (it.hasNext()) {
            Bend bend = it.next();
            double bx = bend.getX();
            double by = bend.getY();
            double dist = Line2D.ptSegDistSq(lastX, lastY, bx, by, px, py);
            if (best > dist) {
                best = dist;
                result = index;
            }
            lastX = bx;
            lastY = by;
            it.advance();
            ++index;
            if (skip) {
                break;
            }
        }
        AnchorLocator endAnchor = connector.getEndAnchor();
        ConnectionEnd endEnd = connector.getEndEnd();
        // The closing segment to the end anchor gets an index equal to the bend count.
        if (best > Line2D.ptSegDistSq(lastX, lastY, endAnchor.computeX(endEnd), endAnchor.computeY(endEnd), px, py)) {
            result = index;
        }
        return result;
    }

    /**
     * For non-loop elbow connectors, walks from table.startPoint through the bends to
     * table.endPoint and projects point onto the segment with the given index. A segment equal to
     * the bend count projects onto the stretch from the last bend to the end point. Loops and
     * other connectors return point unchanged.
     */
    private static Distance computeBendPoint(EditableValue table, Arc edge, ConnectorBase connector, int segment, Distance point) {
        boolean skip = ConnectionEnd.skipLoop;
        double px = point.getX();
        double py = point.getY();
        if (!edge.isLoop() && connector instanceof ElbowConnector) {
            Distance prev = table.startPoint(edge);
            int index = 0;
            NodeEdgeIterator it = connector.getBendIterator();
            Distance next;
            do {
                if (!it.hasNext()) {
                    next = table.endPoint(edge);
                    break;
                }
                Bend bend = it.next();
                next = new Distance(bend.getX(), bend.getY());
                if (skip) {
                    break;
                }
                Distance current = next;
                if (segment == index) {
                    return Geometry.projectToSegment(px, py, prev.getX(), prev.getY(), current.getX(), current.getY());
                }
                prev = current;
                it.advance();
                ++index;
            } while (!skip);
            Distance current = next;
            return Geometry.projectToSegment(px, py, prev.getX(), prev.getY(), current.getX(), current.getY());
        }
        return point;
    }

    /**
     * Runs on the original edge after a split; currently the same auto-route pass as refreshEdge.
     */
    protected void updateEdge(EditableValue table, Arc edge, Node node) {
        applyAutoRoute(table, edge, node);
    }

    /**
     * Runs on the new half carried by the partner connector after a split.
     */
    protected void refreshEdge(EditableValue table, Arc edge, Node node) {
        applyAutoRoute(table, edge, node);
    }

    /**
     * Does nothing unless autoRoute is on and isRoutable accepts the edge's connector.
     */
    private void applyAutoRoute(EditableValue table, Arc edge, Node node) {
        if (getAutoRoute() && isRoutable(table, edge, node)) {
            trimBends(table, edge, node);
        }
    }

    public boolean getAutoRoute() {
        return this.autoRoute;
    }

    public void setAutoRoute(boolean autoRoute) {
        this.autoRoute = autoRoute;
    }

    /**
     * Elbow connectors qualify directly. A ProfileOwner qualifies when the registry lookup of its
     * profile, keyed also by the lazily loaded class, yields an EdgePathChooser or a
     * DelegatingPathCalculator. Any other connector gives false.
     */
    protected boolean isRoutable(EditableValue table, Arc edge, Node node) {
        ConnectorBase connector = table.connectorOf(edge);
        if (connector instanceof ElbowConnector) {
            return true;
        }
        if (connector instanceof ProfileOwner) {
            Object o = ProfileOwner.registry().lookup(((ProfileOwner) connector).getProfile(),
                    fxClass == null ? (fxClass = loadClass("z.F.Fx")) : fxClass);
            return o instanceof EdgePathChooser || o instanceof DelegatingPathCalculator;
        }
        return false;
    }

    /**
     * Removes bends lying inside the node's end, walking inward from that end. Each removed bend
     * becomes the new end point. A pass stops at the first bend outside, at the connector's
     * minimum bend count, or when a removal fails. A side that has a NodePort is left alone.
     */
    protected void trimBends(EditableValue table, Arc edge, Node node) {
        boolean skip = ConnectionEnd.skipLoop;
        ConnectorBase connector = table.connectorOf(edge);
        ConnectionEnd end = table.endOf(node);
        if (edge.getSource() == node) {
            if (NodePort.forSource(connector) != null) {
                return;
            }
            NodeEdgeIterator it = connector.getBendIterator();
            do {
                if (!it.hasNext() || connector.getBendCount() <= connector.getMinBendCount()) {
                    return;
                }
                Bend bend = it.next();
                if (!end.contains(bend.getX(), bend.getY())) {
                    return;
                }
                table.placeSource(edge, bend.toPoint2D());
                if (connector.removeBend(bend) == null) {
                    return;
                }
                it.advance();
            } while (!skip);
        }
        if (NodePort.forTarget(connector) == null) {
            NodeEdgeIterator it = connector.getBendIterator();
            // The target side walks backward from the last bend using toLast and retreat.
            it.toLast();
            do {
                if (!it.hasNext() || connector.getBendCount() <= connector.getMinBendCount()) {
                    return;
                }
                Bend bend = it.next();
                if (!end.contains(bend.getX(), bend.getY())) {
                    return;
                }
                table.placeTarget(edge, bend.toPoint2D());
                if (connector.removeBend(bend) == null) {
                    return;
                }
                it.retreat();
            } while (!skip);
        }
    }

    private static Envelope pickItem(Coordinate canvas, double x, double y) {
        return canvas.pick(x, y, -1, true);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the lazy lookup in
     * isRoutable needs no catch.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
