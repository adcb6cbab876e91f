package layout.ports.placement;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The leaves {@link UndirectedLayerer} took out of the layering around one neighbour (the hub) and
 * where they go back: the left leaves stand before the hub in its layer and the upper ones after it,
 * the bottom leaves (their arc leaves them at the bottom) in the row above the hub's ({@link #rowA})
 * and the top ones in the row below ({@link #rowB}).
 */
final class NodeCandidate {
    private final UndirectedLayerer owner;
    private final Node hub;
    private Row layer;
    private Row rowA;
    private Row rowB;
    private final Bundle leftEdges = new Bundle();
    private final Bundle upperEdges = new Bundle();
    private final Bundle topEdges = new Bundle();
    private final Bundle bottomEdges = new Bundle();
    private final Map<Node, Row> placed = new LinkedHashMap<>();
    private boolean deferred;

    /**
     * The hub's layer is the row of its entry's rank; the last argument is the marker of the former
     * inner class's constructor and is not read.
     */
    NodeCandidate(final UndirectedLayerer owner, final Node hub, final Rows rows, final Object marker) {
        this.owner = owner;
        this.hub = hub;
        this.layer = rows.get(UndirectedLayerer.getNodeInfos(owner).getNodeInfo(hub).getRank());
    }

    /**
     * Puts the candidate at the row and takes the rows next to it, where there are such, as the rows
     * above and below.
     */
    static void attachTo(final NodeCandidate candidate, final Rows rows, final Row row) {
        candidate.layer = row;
        final int index = row.getIndex();
        candidate.rowA = index > 0 ? rows.get(index - 1) : null;
        candidate.rowB = index + 1 < rows.size() ? rows.get(index + 1) : null;
    }

    static Row getLayer(final NodeCandidate candidate) {
        return candidate.layer;
    }

    static Bundle getLeftEdges(final NodeCandidate candidate) {
        return candidate.leftEdges;
    }

    static Bundle getUpperEdges(final NodeCandidate candidate) {
        return candidate.upperEdges;
    }

    static Bundle getTopEdges(final NodeCandidate candidate) {
        return candidate.topEdges;
    }

    static Bundle getBottomEdges(final NodeCandidate candidate) {
        return candidate.bottomEdges;
    }

    static Row getRowA(final NodeCandidate candidate) {
        return candidate.rowA;
    }

    static void setRowA(final NodeCandidate candidate, final Row row) {
        candidate.rowA = row;
    }

    static Row getRowB(final NodeCandidate candidate) {
        return candidate.rowB;
    }

    static void setRowB(final NodeCandidate candidate, final Row row) {
        candidate.rowB = row;
    }

    static boolean isDeferred(final NodeCandidate candidate) {
        return candidate.deferred;
    }

    static void setDeferred(final NodeCandidate candidate, final boolean deferred) {
        candidate.deferred = deferred;
    }

    /**
     * Records the arc of a leaf that goes back into the hub's layer, for the host to lay out
     * ({@link UndirectedLayerer#updateNodes}).
     */
    void recordEdge(final Node leaf) {
        NodeList pending = UndirectedLayerer.getPendingNodes(owner);
        if (pending == null) {
            pending = UndirectedLayerer.setPendingNodes(owner, new NodeList());
        }
        final Arc arc = leaf.getFirstIn() != null ? leaf.getFirstIn() : leaf.getFirstOut();
        pending.add(arc);
    }

    /**
     * Brings the leaves and their arcs back into the graph.
     */
    void apply(final LayoutGraph graph) {
        for (final Bundle leaves : new Bundle[] {leftEdges, upperEdges, topEdges, bottomEdges}) {
            for (NodeIterator c = leaves.newCursor(); c.hasCurrent(); c.next()) {
                UndirectedLayerer.getEdgeMarker(owner).discardNode(c.getFirst(), true);
            }
        }
    }

    /**
     * Puts the leaves into their rows, the left and upper ones around the hub; each leaf's entry
     * takes its row and place, and the hub's geometry where it has none. The stage is not read.
     */
    void layout(final LayoutGraph graph, final Rows rows, final LayoutStage stage) {
        place(bottomEdges, rowA);
        place(topEdges, rowB);
        place(leftEdges, layer);
        place(upperEdges, layer);
        final EdgeList order = new EdgeList();
        for (NodeIterator c = layer.getNodes().newCursor(); c.hasCurrent(); c.next()) {
            final Node node = c.getFirst();
            if (node == hub) {
                order.addAll(leftEdges);
                order.add(hub);
                order.addAll(upperEdges);
            } else if (!leftEdges.contains(node) && !upperEdges.contains(node)) {
                order.add(node);
            }
        }
        layer.reorderNodes(order);
        int index = 0;
        for (NodeIterator c = layer.getNodes().newCursor(); c.hasCurrent(); c.next(), index++) {
            final PortInfo info = UndirectedLayerer.getNodeInfos(owner).getNodeInfo(c.getFirst());
            if (info instanceof NodeView) {
                ((NodeView) info).setIndex(index);
            }
        }
    }

    /**
     * Takes the leaves out of the rows they were put in again.
     */
    void reset() {
        placed.forEach((leaf, row) -> row.removeNode(leaf));
        placed.clear();
    }

    private void place(final Bundle leaves, final Row row) {
        final PortInfo hubInfo = UndirectedLayerer.getNodeInfos(owner).getNodeInfo(hub);
        for (NodeIterator c = leaves.newCursor(); c.hasCurrent(); c.next()) {
            final Node leaf = c.getFirst();
            final PortInfo info = UndirectedLayerer.getNodeInfos(owner).getNodeInfo(leaf);
            if (info instanceof NodeView) {
                ((NodeView) info).setLayer(row);
                ((NodeView) info).setIndex(row.getNodes().size());
                UndirectedLayerer.copyLabel(info, hubInfo);
            }
            row.addNode(leaf);
            placed.put(leaf, row);
        }
    }
}
