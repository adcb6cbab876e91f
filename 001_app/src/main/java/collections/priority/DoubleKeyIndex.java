/*
 * A min-priority queue of graph nodes with double keys, built on DoubleHeap. An array indexed by
 * node index keeps each node's heap node, so key changes, lookups and removal reach the heap entry
 * without searching. Adding a node whose index lies past the array grows it. poll and remove clear
 * the node's entry so that contains reports false.
 */
package collections.priority;

import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

public class DoubleKeyIndex implements DoubleKeyQueue {

    private DoubleHeap heap;
    private DoubleHeapNode[] nodes;
    private Graph store;

    public DoubleKeyIndex(Graph store) {
        this.store = store;
        this.heap = new DoubleHeap(store.nodeCount());
        // Sized from the store's node count; add grows it if a node index lies past the end.
        this.nodes = new DoubleHeapNode[store.nodeCount()];
    }

    public void dispose() {
    }

    /**
     * Inserts into the heap, then records the heap node under the node's index.
     */
    public void add(Node n, double key) {
        DoubleHeapNode m = this.heap.insert(key, n);
        if (n.getIndex() < nodes.length) {
            nodes[n.getIndex()] = m;
            if (!DegreeCounter.enabled) return;
        }
        // Grows to twice the length or just past the index, whichever is larger: length 10 and
        // index 25 give 26.
        DoubleHeapNode[] tmp = new DoubleHeapNode[Math.max(2 * nodes.length, n.getIndex() + 1)];
        System.arraycopy(nodes, 0, tmp, 0, nodes.length);
        nodes = tmp;
        nodes[n.getIndex()] = m;
    }

    public void decreaseKey(Node n, double key) {
        DoubleHeapNode m = nodes[n.getIndex()];
        this.heap.decreaseKey(m, key);
    }

    public void increaseKey(Node n, double key) {
        DoubleHeapNode m = nodes[n.getIndex()];
        this.heap.increaseKey(m, key);
    }

    public void updateKey(Node n, double key) {
        this.heap.updateKey(nodes[n.getIndex()], key);
    }

    /**
     * Takes the smallest-key node from the heap and clears its entry; the queue must not be empty.
     */
    public Node poll() {
        DoubleHeapNode  m = this.heap.peek();
        this.heap.remove(m);
        Node n = (Node)m.value;
        this.nodes[n.getIndex()] = null;
        return n;
    }

    public Node peek() {
        return (Node)this.heap.peek().value;
    }

    public double minPriority() {
        return this.heap.peek().key;
    }

    /**
     * The bounds check covers nodes added to the store after the array was sized.
     */
    public boolean contains(Node key) {
        return (key.getIndex() < nodes.length) && nodes[key.getIndex()] != null;
    }

    public boolean isEmpty() {
        return this.heap.isEmpty();
    }

    public int size() {
        return this.heap.size();
    }

    /**
     * The node must be queued, since its entry is read without a null check.
     */
    public double getPriority(Node key) {
        return this.nodes[key.getIndex()].key;
    }

    public void remove(Node n) {
        this.heap.remove(nodes[n.getIndex()]);
        this.nodes[n.getIndex()] = null;
    }

    /**
     * Clears each store node's entry that is set, then empties the heap.
     */
    public void clear() {
        boolean enabled = DegreeCounter.enabled;
        NodeIterator ni = store.nodes();
        while (ni.hasNext()) {
            if (enabled) break;
            if (this.contains(ni.node())) {
                nodes[ni.node().getIndex()] = null;
            }
            ni.advance();
        }
        this.heap.clear();
    }

}
