package app.graph.route;

import collections.priority.IndexedEntry;
import java.util.List;

/**
 * A frontier that uses a priority heap as a data structure.
 */
class PriorityFrontier {

    /**
     * Numeric tolerance.
     */
    private static final double EPSILON = 1e-6;

    /**
     * The initial capacity of the heap.
     */
    private static final int CAPACITY = 4096;

    /**
     * The heap that is used to store the frontier elements.
     */
    private MinHeap queue;

    /**
     * Running counter passed with each priority key.
     */
    private int sequence;

    /**
     * Constructs a new, empty frontier.
     */
    public PriorityFrontier() {
        // The comparator receives this frontier.
        this.queue = new MinHeap(CAPACITY, new PriorityComparator(this));
    }

    /**
     * Inserts the specified element into this frontier.
     *
     * @param value    the node to be inserted
     * @param priority The priority of the node.
     */
    public void insert(final RouteNode value, final double priority) {
        // The sequence number grows on every insert and update, so each key carries a distinct
        // counter. Inserting a queued node again replaces its handle, and the older entry stays in
        // the heap.
        value.heapEntry = queue.add(new ScoredIndex(priority, sequence++), value);
    }

    /**
     * Returns true if the frontier is empty (contains no elements).
     *
     * @return true if the frontier is empty (contains no elements)
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns whether the given <code>node</code> has an entry in the heap.
     * @return Whether the given <code>node</code> has an entry in the heap.
     */
    public boolean isQueued(final RouteNode node) {
        // A node counts as queued while it holds a heap handle; pop and remove clear it.
        return node.heapEntry != null;
    }

    /**
     * Removes the specified element from the frontier.
     *
     * @param value the element to be removed
     */
    public void remove(final RouteNode value) {
        // The node must be queued.
        queue.remove(value.heapEntry);
        value.heapEntry = null;
    }

    /**
     * Removes the first element from the frontier and returns it.
     *
     * @return the first element of the frontier
     */
    public RouteNode pop() {
        // The frontier must not be empty.
        final IndexedEntry entry = queue.peek();
        queue.remove(entry);
        final RouteNode node = (RouteNode) entry.value;
        node.heapEntry = null;
        return node;
    }

    /**
     * Returns the first element of the frontier.
     *
     * @return the first element of the frontier
     */
    public RouteNode peek() {
        return (RouteNode) queue.peek().value;
    }

    /**
     * Updates the given node to the new priority in the queue.
     *
     * @param v        The node to update the priority for.
     * @param priority The new priority value.
     */
    public void update(final RouteNode v, final double priority) {
        // The node must be queued. The new key takes a fresh sequence number.
        queue.updateKey(v.heapEntry, new ScoredIndex(priority, this.sequence++));
    }

    /**
     * Removes all elements from the frontier.
     */
    public void clear() {
        boolean stageFlag = LayoutStage.flag;

        // Handles and queued flags are cleared before the heap is emptied, so no node keeps a
        // stale handle.
        final List items = getItems();
        for (final Object item : items) {
            final RouteNode node = (RouteNode) item;
            node.heapEntry = null;
            node.setQueued(false);
            if (stageFlag) {
                return;
            }
            if (stageFlag) {
                break;
            }
        }
        queue.clear();
    }

    /**
     * Returns the priority value of the specified node, which must be in the frontier.
     * @param node The node to return the priority for.
     * @return The priority of the specified node.
     */
    public double getPriority(final RouteNode node) {
        // The node must be queued, since the priority is read from its heap handle.
        return ((ScoredIndex) node.heapEntry.key).value;
    }

    /**
     * Resets this frontier.
     */
    public void reset() {
        this.clear();
    }

    /**
     * Returns the items of the heap.
     *
     * @return A List of the items within this frontier.
     */
    public List getItems() {
        return this.queue.toList();
    }
}
