package collections.priority;

import app.graph.Node;

/**
 * A priority queue of nodes, each with a value that orders it.
 */
public interface PriorityMap {
    public void put(Node node, Object value);

    public void update(Node node, Object newValue);

    public Node peekFirst();

    public Object peekValue();

    public void remove(Node node);

    public boolean contains(Node node);

    public Object get(Node node);

    public boolean isEmpty();

    public int size();

    public void clear();
}
