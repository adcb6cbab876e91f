package mirira;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout.graph.GridCell;
import layout.ports.placement.Row;

/**
 * A row of nodes on one side. Each member's cell records this bundle and its position, and those
 * positions must stay in step with the order of the edges list.
 */
final class EdgeBundle implements Row {
    int index;
    Bundle edges;
    byte side;
    NodeList bounds;
    private final BundleManager manager;

    /**
     * A negative index means the bundle has no valid position, so applying it fails.
     */
    public void apply() {
        try {
            if (this.index < 0) {
                throw new IllegalStateException();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        this.manager.apply(this.getIndex());
    }

    public EdgeBundle(BundleManager manager, byte side, int index) {
        this.manager = manager;
        this.edges = new Bundle();
        this.bounds = new NodeList();
        this.index = index;
        this.side = side;
    }

    /**
     * The position is taken before the add, so it equals the node's zero-based slot in the list.
     */
    public void addEdge(Node node) {
        NodeBundle cell = (NodeBundle) this.manager.cells.get(node);
        cell.setBundle(this);
        cell.setIndex(this.edges.size());
        this.edges.add(node);
    }

    /**
     * A dirty manager is rebuilt first so the index returned is current.
     */
    public int getIndex() {
        try {
            if (this.manager.dirty) {
                this.manager.build();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return this.index;
    }

    public GridCell getCell() {
        return null;
    }

    public void setCell(GridCell cell) {
    }

    public Bundle getEdges() {
        return this.edges;
    }

    public byte getSide() {
        return this.side;
    }

    /**
     * The order must hold exactly the same number of nodes. The nodes are written into the
     * existing slots, and each node's cell index is renumbered to its new position.
     */
    public void reorder(EdgeList order) {
        boolean tracing = EdgeRouter.trace;
        int i = 0;

        try {
            if (order.size() != this.edges.size()) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        Slot a = order.first();

        for(Slot b = this.edges.first(); a != null; i++) {
            Node node = (Node) a.getItem();
            b.setItem(node);
            NodeBundle cell = (NodeBundle) this.manager.cells.get(node);
            cell.setIndex(i);
            a = a.succ();
            b = b.succ();
            if (tracing) {
                break;
            }
        }

    }

    /**
     * Removes the node and renumbers the remaining cells so indices stay contiguous from 0. The
     * removed node is skipped when renumbering.
     */
    public void removeEdge(Node e) {
        boolean tracing = EdgeRouter.trace;
        int i = 0;
        Slot a = this.edges.first();

        while(a != null) {
            Node node = (Node)a.getItem();

            reindex:
            {
                try {
                    if (node == e) {
                        this.edges.removeSlot(a);
                        if (!tracing) {
                            break reindex;
                        }
                    }
                } catch (IllegalStateException ex) {
                    throw ex;
                }

                NodeBundle cell = (NodeBundle) this.manager.cells.get(node);
                cell.setIndex(i);
                ++i;
            }

            a = a.succ();
            if (tracing) {
                break;
            }
        }

    }

    public EdgeList getBounds() {
        return this.bounds;
    }

    public void addBound(Arc e) {
        this.bounds.add(e);
    }
}
