/*
 * Mutable record of an index, a weight, a cost, an owning arc and a node. Its NodeList of items
 * starts empty and the node field starts unset.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;

class Segment {
    int index;
    int weight;
    double cost;
    NodeList items;
    Arc owner;
    Node node;

    Segment(int index, int weight, Arc owner, double cost) {
        this.index = index;
        this.weight = weight;
        this.items = new NodeList();
        this.owner = owner;
        this.cost = cost;
    }
}
