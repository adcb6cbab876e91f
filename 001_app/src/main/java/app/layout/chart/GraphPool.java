/*
 * Recycles the arcs and nodes of one graph instead of discarding them. Recycling removes an
 * element from the graph and pushes it on a stack. Creating pops the element pushed most recently
 * and reinserts it, or makes a new graph element when the stack is empty. Both stacks start with
 * 200 slots and double when full.
 */
package app.layout.chart;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

class GraphPool {

    Arc edgePool[];

    int edgeCount;

    Node nodePool[];

    int nodeCount;

    private Graph graph;

    public GraphPool(Graph graph) {
        this.graph = graph;
        this.edgePool = new Arc[200];
        this.edgeCount = 0;
        this.nodePool = new Node[200];
        this.nodeCount = 0;
    }

    public Arc createEdge(Node from, Node to) {
        Arc edge;
        if (this.edgeCount == 0)
            edge = this.graph.newEdge(from, to);
        else {
            // The reused arc is rewired to the new endpoints before it is put back into the graph.
            edge = this.edgePool[--this.edgeCount];
            this.graph.changeEdge(edge, from, to);
            this.graph.reInsertEdge(edge);
        }
        return edge;
    }

    public void recycleEdge(Arc edge) {
        this.graph.removeEdge(edge);
        // The capacity doubles before the push, so a full pool of 200 grows to 400.
        if (this.edgeCount >= this.edgePool.length) {
            Arc newpool[] = new Arc[2 * this.edgeCount];
            System.arraycopy(this.edgePool, 0, newpool, 0, this.edgePool.length);
            this.edgePool = newpool;
        }
        this.edgePool[this.edgeCount++] = edge;
    }

    public Node createNode() {
        Node node;
        if (this.nodeCount == 0)
            node = this.graph.createNode();
        else {
            node = this.nodePool[--this.nodeCount];
            this.graph.reInsertNode(node);
        }
        return node;
    }

    public void recycleNode(Node node) {
        // Every incident arc goes to the edge pool first. Each loop re-reads the first arc because
        // recycling removes that arc from the graph, which lowers the degree.
        while (node.getInDegree() > 0) {
            recycleEdge(node.getFirstIn());
        }
        while (node.getOutDegree() > 0) {
            recycleEdge(node.getFirstOut());
        }
        graph.removeNode(node);
        if (this.nodeCount >= this.nodePool.length) {
            Node newpool[] = new Node[2 * this.nodeCount];
            System.arraycopy(this.nodePool, 0, newpool, 0, this.nodePool.length);
            this.nodePool = newpool;
        }
        this.nodePool[this.nodeCount++] = node;
    }
}
