package app.graph.route;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.routing.Routing;
import app.geom.PairListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Detector for edge conflict relations.
 */
class ConflictDetector implements PairListener {
    /** The attribute with the source node values. */
    private final Attributes sourceValues;

    /** The attribute with the target node values. */
    private final Attributes targetValues;

    /** The input data for this router. */
    private final Routing routing;

    /** A cache with connected elements for each node. */
    private final HashMap incidentSets;

    /** A list to store the found conflicts. */
    private final List conflicts;

    /** A set to store conflicting items. */
    private final NodeList conflictItems;

    /** Creates a new detector for the given graph. */
    ConflictDetector(LayoutGraph graph, Routing routing) {
        sourceValues = graph.attributes(LayoutKeys.SOURCE_VALUES);
        targetValues = graph.attributes(LayoutKeys.TARGET_VALUES);
        this.routing = routing;
        incidentSets = new HashMap();
        conflicts = new ArrayList();
        conflictItems = new NodeList();
    }

    /**
     * Returns all conflicting items.
     * @return the found items that are in conflict
     */
    NodeList getConflictItems() {
        return conflictItems;
    }

    /**
     * Returns a list of all edge conflicts.
     * @return a list of conflicting pairs
     */
    List getConflicts() {
        return conflicts;
    }

    // implements PairListener
    public void accept(Object src, Object tgt) {
        final boolean halted = LayoutStage.flag;
        ItemWrapper b1 = (ItemWrapper) src;
        ItemWrapper b2 = (ItemWrapper) tgt;

        // Only pairs with at least one label are considered.
        if (!(b1.isLabel() || b2.isLabel())) return; // no label involved

        // the label first, the other item second
        ItemWrapper label = b1.isLabel() ? b1 : b2;
        ItemWrapper other = b1.isLabel() ? b2 : b1;
        // Two labels of one element conflict only when neither is fixed and they share a port.
        if (other.isLabel() && label.getElement() == other.getElement()) {
            // two labels of the same element
            if (label.isFixed() || !PortUtils.samePort(label.getPort(),
                    other.getPort())) return;
            conflictItems.add(label.getElement());
            // Each branch returns right after recording, unless halted is set, in which case the
            // later checks run too.
            if (!halted) return;
        }

        if (other.isNode()) { // label against node
            // A label never conflicts with a node its edge touches, directly or through an
            // incident edge.
            if (label.isFixed() || isConnected((Node) other.getElement(),
                    (Arc) label.getElement())) return;

            if (!PortUtils.samePort(label.getPort(), other.getEndPort())) return;
            conflictItems.add(label.getElement());
            if (!halted) return;
        }

        if (other.isEdgeEnd()) {
            if (label.isFixed() || !PortUtils.samePort(label.getPort(),
                    other.getPort())) return;
            conflictItems.add(label.getElement());
            if (!halted) return;
        }

        // edges or edge labels last
        if (label.getElement() == other.getElement()) return;

        // Two fixed items cannot be moved, so they are not recorded.
        if (other.isFixed() && label.isFixed()) return;

        if (!other.isEdge()) {
            if (!PortUtils.samePort(label.getPort(), other.getPort())) return;

            conflicts.add(new ConflictPair(b1, b2));
            if (!halted) return;
        }

        // Edges with equal assigned values at a shared node do not conflict.
        if (!hasConflict((Arc) label.getElement(),
                (Arc) other.getElement())) return;
        if (!PortUtils.samePort(label.getPort(), other.getEndPort())) return;
        conflicts.add(new ConflictPair(b1, b2));
    }

    /**
     * Tells whether the given edge is connected to the node.
     * @param node the node of the current route
     * @param edge the edge of the current route
     * @return true if the edge is connected to the node in this route
     */
    private boolean isConnected(Node node, Arc edge) {
        if (!routing.containsNode(node)) return false;
        if (edge.source() == node || edge.target() == node) return true;
        // Else the edge reaches the node when it shares an end with one of the node's edges.
        for (Object o : incidentSet(node)) {
            Arc e = (Arc) o;
            if (e.source() == edge.source() || e.source() == edge.target()
                    || e.target() == edge.source() || e.target() == edge.target()) return true;
        }
        return false;
    }

    /**
     * Returns the incident set of the node in the current route.
     * Uses a cache for efficiency.
     * @param node the node of the current route
     * @return the incident set of the node
     */
    private HashSet incidentSet(Node node) {
        if (!incidentSets.containsKey(node)) {
            // The cache keeps the first result for each node, so later route changes are not seen.
            incidentSets.put(node, new HashSet(
                    routing.incidentEdges(node)));
        }
        return (HashSet) incidentSets.get(node);
    }

    /**
     * Tests whether two edges conflict at a shared end node, given the
     * assigned end values.
     * @param x the first edge to check
     * @param y second edge to check
     * @return false only if both edges have equal values at a shared node
     */
    private boolean hasConflict(Arc x, Arc y) {
        if (sourceValues == null && targetValues == null) {
            // nothing assigned.
            return true;
        } else { // find the shared node
            Node node = sharedNode(x, y);
            // Edges that share no end node always count as conflicting.
            if (node == null) return true;
            return !valuesEqual(endValue(x, node),
                    endValue(y, node));
        }
    }

    /**
     * Returns the assigned value for the edge terminal at the node.
     * @param e the edge
     * @param n the end node
     * @return the assigned value, <code>null</code> for missing data
     */
    private Object endValue(Arc e, Node n) {
        if (e.source() == n)
            return sourceValues == null ? null
                    : sourceValues.get(e);
        else if (e.target() == n)
            return targetValues == null ? null
                    : targetValues.get(e);
        return null;
    }

    /**
     * Returns a flag whether the values are equal.
     * <code>null</code> cannot correspond to another one.
     * @param o1 the first object to compare
     * @param o2 the second object to check
     * @return <code>true</code> if the first is non-null and equal to the second
     */
    private static boolean valuesEqual(Object o1, Object o2) {
        // null equals nothing, so a missing value always counts as a conflict.
        return o1 != null && o1.equals(o2);
    }

    /**
     * Returns an end node shared by the given edges.
     * @param edge1 the first edge
     * @param edge2 the second edge
     * @return end node for both edges, or <code>null</code> if none
     */
    private static Node sharedNode(Arc edge1, Arc edge2) {
        if (edge1.source() == edge2.source() ||
                edge1.source() == edge2.target()) {
            // The source of edge1 is checked first; when both ends are shared, the source wins.
            return edge1.source();
        } else if (edge1.target() == edge2.target() ||
                edge1.target() == edge2.source()) {
            return edge1.target();
        }
        return null;
    }

}
