package layout.balanced;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.config.IntMaps;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

/**
 * A group of nodes whose incoming and outgoing edges can be attached to a
 * common anchor node and later be moved back to their original endpoints.
 */
class PortGroup {
    /** The owning object of this group. */
    private Object owner;
    /**
     * The anchor node created for this group, reference for translations of
     * the content.
     */
    private Node anchorNode;
    /** The nodes of this group. */
    private Bundle nodes;
    /** The target location of the first node of this group, or <code>null</code>. */
    private Distance anchorPoint;
    /** The original endpoint nodes of the edges attached to the anchor. */
    private CapacityMap endpointMap;
    /** The location the anchor node was placed at. */
    private Distance basePoint;
    /** The side this group belongs to or <code>null</code>. */
    private Rect side;
    /** Outgoing and incoming edge routings. */
    private ArrayList outgoing, incoming;

    /**
     * The anchor node is added to lg here and starts at the center of the first node. A null or
     * empty bundle throws.
     */
    PortGroup(Object owner, LayoutGraph lg, Bundle nodes) {
        if (nodes == null || nodes.isEmpty()) throw new IllegalArgumentException("List of nodes is null or empty.");

        this.nodes = nodes;
        this.owner = owner;
        anchorNode = lg.createNode();
        lg.setNodeCenter(anchorNode, lg.getCenter(nodes.getFirst()));
    }

    Bundle getNodes() {
        return nodes;
    }

    Node getAnchorNode() {
        return anchorNode;
    }

    Object getOwner() {
        return owner;
    }

    Rect getSide() {
        return side;
    }

    void setSide(Rect side) {
        this.side = side;
    }

    void addOutgoing(MiriRa e) {
        if (outgoing == null) outgoing = new ArrayList();

        outgoing.add(e);
    }

    void addIncoming(MiriRa e) {
        if (incoming == null) incoming = new ArrayList();

        incoming.add(e);
    }

    List getOutgoing() {
        return outgoing;
    }

    List getIncoming() {
        return incoming;
    }

    /**
     * Returns null rather than an empty bundle when no outgoing routing was added, and builds a
     * new bundle on every call.
     */
    Bundle getOutgoingEnds() {
        if (outgoing != null) {
            Bundle o = new Bundle();
            for (MiriRa e : ((ArrayList<MiriRa>) outgoing)) {
                o.add(e.getSinkNode());
            }
            return o;
        }
        else return null;
    }

    /**
     * Collects the bend nodes of the incoming routings, where the outgoing side collects sink
     * nodes.
     */
    Bundle getIncomingEnds() {
        if (incoming != null) {
            Bundle i = new Bundle();
            for (MiriRa e : ((ArrayList<MiriRa>) incoming)) {
                i.add(e.getBendNode());
            }
            return i;
        }
        else return null;
    }

    Distance getAnchorPoint() {
        return anchorPoint;
    }

    void setAnchorPoint(Distance anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    /**
     * Moves the content to the anchor point if one is set and places the
     * anchor node along the given side of the content bounds at the given
     * relative position.
     */
    void placeOnSide(LayoutGraph lg, byte side, double factor) {
        // Shifts the content so the first node's location lands on anchorPoint: anchor (100, 50)
        // with the node at (80, 40) moves everything by (20, 10).
        if (anchorPoint != null)
            translateNodes(lg, anchorPoint.getX() - lg.getNodeX(nodes.getFirst()),
                anchorPoint.getY() - lg.getNodeY(nodes.getFirst()));

        // Bounds are taken over every node and edge of lg, including the anchor node itself, after
        // the shift above.
        Rectangle2D contentBounds = LayoutUtil.boundsOf(lg, lg.nodeCursor(), lg.edgeCursor(), true, true, true);
        double x, y;
        // Sides 0 and 2 give the anchor the content width and 1, and a y at factor of the height,
        // from the top for side 0 and from the bottom for side 2. Height 200 and factor 0.25 give
        // top + 50 or top + 150.
        if (side == 0 || side == 2) {
            lg.setNodeLocation(anchorNode, contentBounds.getWidth(), 1);

            x = contentBounds.getX();
            y = (side == 0) ? contentBounds.getY() + factor * contentBounds.getHeight()
                : contentBounds.getY() + (1 - factor) * contentBounds.getHeight();
        }
        else {
            // Sides 1 and 3 mirror this, using 1 and the content height, and an x at factor of the
            // width.
            lg.setNodeLocation(anchorNode, 1, contentBounds.getHeight());

            y = contentBounds.getY();
            x = (side == 1) ? contentBounds.getX() + factor * contentBounds.getWidth()
                : contentBounds.getX() + (1 - factor) * contentBounds.getWidth();
        }
        lg.setNodeSizeXY(anchorNode, x, y);
        // Kept so rebaseContents can measure how far the anchor moved afterwards.
        basePoint = new Distance(x, y);
        new BoundsAligner().align(lg, anchorNode, contentBounds);
    }

    /**
     * Attaches the edges at the outgoing and incoming ends of this group to
     * the anchor node, keeping their anchor positions and remembering their
     * original endpoints.
     */
    void attachPorts(LayoutGraph lg) {
        // A fresh map on each call drops the endpoints recorded by an earlier call.
        endpointMap = IntMaps.newMapView();
        Bundle outgoingEnds = getOutgoingEnds();
        if (outgoingEnds != null) {
            for (NodeIterator ni = outgoingEnds.newCursor(); ni.hasCurrent(); ni.next()) {
                Node o = ni.getFirst();
                // Only the first outgoing edge of each end node is moved to the anchor.
                Arc out = o.getFirstOut();

                endpointMap.set(out, o);
                // The anchor is computed before the source changes, so the port keeps its location
                // on the new source.
                Distance src = lg.computeSourceAnchor(out);

                lg.changeEdge(out, anchorNode, out.getTarget());
                lg.setSourceOffset(out, src);
            }
        }

        Bundle incomingEnds = getIncomingEnds();
        if (incomingEnds != null) {
            for (NodeIterator ni = incomingEnds.newCursor(); ni.hasCurrent(); ni.next()) {
                Node i = ni.getFirst();
                Arc in = i.getFirstIn();
                endpointMap.set(in, i);

                // Same order as above: the target anchor is read before the target becomes the
                // anchor node.
                Distance tar = lg.computeTargetAnchor(in);

                lg.changeEdge(in, in.getSource(), anchorNode);
                lg.setTargetOffset(in, tar);
            }
        }

    }

    /**
     * Moves all edge ends attached to this group's anchor node back to their
     * original endpoint nodes.
     */
    void redirectEdges(LayoutGraph lg) {
        // attachPorts has to run first.
        if (endpointMap == null || anchorNode == null)
            throw new IllegalStateException("No reference node or original endpoint" + " information for redirecting edges found");

        Arc dumpedRef;
        // Edges leaving the anchor get their original source back
        while ((dumpedRef = anchorNode.getFirstOut()) != null) {
            Node endNode = (Node) endpointMap.get(dumpedRef);
            if (endNode != null) lg.changeEdge(dumpedRef, endNode, dumpedRef.getTarget());
            else throw new IllegalStateException("Did not find original source" + " for edge " + dumpedRef);
        }
        // Edges entering the anchor get their original target back
        while ((dumpedRef = anchorNode.getFirstIn()) != null) {
            Node endNode = (Node) endpointMap.get(dumpedRef);
            if (endNode != null) lg.changeEdge(dumpedRef, dumpedRef.getSource(), endNode);
            else throw new IllegalStateException("Did not find original target" + " for edge" + dumpedRef);
        }
    }

    /**
     * Translates the contents of this group by the distance the anchor node
     * has moved away from <code>basePoint</code>.
     */
    void rebaseContents(LayoutGraph lg) {
        // placeOnSide has to run first. An anchor moved from (10, 0) to (25, 5) shifts the content
        // by (15, 5).
        if (anchorNode != null && basePoint != null) {
            translateNodes(lg, lg.getNodeX(anchorNode) - basePoint.getX(), lg.getNodeY(anchorNode) - basePoint.getY());
        }
        else throw new IllegalStateException("No reference node/location to base movement of content nodes on");
    }

    /**
     * Translates all contents of this port group by the given relative
     * translation vector of <code>xrt</code> and <code>yrt</code>. Content
     * consists of:
     * <ul>
     * <li>the nodes of this group,</li>
     * <li>the ends of the outgoing edge routings,</li>
     * <li>the ends of the incoming edge routings.</li>
     * </ul>
     */
    private void translateNodes(LayoutGraph lg, double xrt, double yrt) {
        // Move contained content nodes
        Bundle content = new Bundle();
        // Content is the group's nodes plus the outgoing and incoming ends, so the attached
        // routings move with the group.
        content.addAll(nodes);

        Bundle out = getOutgoingEnds();
        if (out != null) content.addAll(out);

        Bundle in = getIncomingEnds();
        if (in != null) content.addAll(in);

        LayoutUtil.translate(lg, content.newCursor(), xrt, yrt);
    }

}
