/*
 * Declares a node queue ordered by double priorities, with lookup, decrease-key, clearing and
 * disposal.
 */
package collections.priority;

import app.graph.Node;

public interface DoubleKeyQueue
{
    boolean isEmpty();
    boolean contains(Node node);
    void add(Node node, double priority);
    Node peek();
    Node poll();
    void decreaseKey(Node node, double priority);
    void clear();
    double getPriority(Node node);
    void dispose();
}
