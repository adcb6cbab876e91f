package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;

import app.graph.Graph;
import app.graph.Node;

/**
 * A node that keeps a list of shapes and a map from containers to flags.
 */
class NodeContainer extends Node
{
    /**
     * Maps a container to its flag; putting the same container again replaces the earlier flag.
     */
    HashMap flags = new HashMap();
    ArrayList items = new ArrayList(3);

    void add(BoundaryShape candidate) {
        items.add(candidate);
    }

    void remove(LabelCandidate candidate) {
        items.remove(candidate);
    }

    /**
     * Throws ClassCastException if the element at index is not a BoundaryShape.
     */
    BoundaryShape get(int index) {
        return (BoundaryShape)items.get(index);
    }

    int size() {
        return items.size();
    }

    void put(NodeContainer node, StateFlags flag) {
        flags.put(node, flag);
    }

    NodeContainer(Graph parent) {
        super(parent);
    }
}
