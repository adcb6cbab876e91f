/*
 * Keeps an ordered group of nodes plus a side byte and a list of arcs, as one row held by a
 * LayerList. Each node's NodeBundle cell in manager.cells points back at this bundle and holds the
 * node's position in edges; addNode, reorderNodes and removeNode keep that position current.
 * getIndex first asks the manager to reindex when it is marked dirty, so the position it returns
 * is fresh.
 */
package mirira;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout.graph.GridCell;
import layout.ports.placement.Row;

final class EdgeBundle implements Row {
    int index;
    Bundle edges;
    byte side;
    /**
     * Arcs added by addEdge and returned by getEdges.
     */
    NodeList bounds;
    private final LayerList manager;

    /**
     * Throws IllegalStateException for a negative index; otherwise removes this bundle at its
     * current position, refreshed by getIndex.
     */
    public void remove() {
        try {
            if (this.index < 0) {
                throw new IllegalStateException();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        this.manager.removeAt(this.getIndex());
    }

    public EdgeBundle(LayerList manager, byte side, int index) {
        this.manager = manager;
        this.edges = new Bundle();
        this.bounds = new NodeList();
        this.index = index;
        this.side = side;
    }

    /**
     * The node needs a NodeBundle in manager.cells. Its index is set before the add, so with two
     * nodes present the new one gets 2.
     */
    public void addNode(Node node) {
        NodeBundle cell = (NodeBundle) this.manager.cells.get(node);
        cell.setBundle(this);
        cell.setIndex(this.edges.size());
        this.edges.add(node);
    }

    public int getIndex() {
        try {
            if (this.manager.dirty) {
                this.manager.reindex();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        return this.index;
    }

    public GridCell getLayerOwner() {
        return null;
    }

    public void setLayerOwner(GridCell cell) {
    }

    public Bundle getNodes() {
        return this.edges;
    }

    public byte getKind() {
        return this.side;
    }

    /**
     * A size mismatch throws IllegalArgumentException; otherwise each slot is overwritten in place
     * and its node's cell is renumbered to that position.
     */
    public void reorderNodes(EdgeList order) {
        boolean tracing = EdgeRouter.trace;
        int i = 0;

        try {
            if (order.size() != this.edges.size()) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalStateException e) {
            throw e;
        }

        Slot a = order.firstSlot();

        for(Slot b = this.edges.firstSlot(); a != null; i++) {
            Node node = (Node) a.getValue();
            b.setValue(node);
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
     * Renumbers the remaining cells consecutively while e's own cell keeps its old index: removing
     * b from a, b, c leaves a at 0 and c at 1.
     */
    public void removeNode(Node e) {
        boolean tracing = EdgeRouter.trace;
        int i = 0;
        Slot a = this.edges.firstSlot();

        while(a != null) {
            Node node = (Node)a.getValue();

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

    public EdgeList getEdges() {
        return this.bounds;
    }

    public void addEdge(Arc e) {
        this.bounds.add(e);
    }
}
