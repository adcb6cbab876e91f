/*
 * Declares a queue of node-keyed values with access at both ends, lookup, update and size.
 */
package collections.priority;

import app.graph.Node;

public interface NodeQueue {

    void put(Node key, Object value);
    void update(Node key, Object value);
    Node peekFirst();
    Node peekLast();
    void clear();
    boolean contains(Node key);
    Object get(Node key);
    boolean isEmpty();
    int size();
}
