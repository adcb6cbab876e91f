/*
 * Declares an int-keyed node queue with add, peek, poll, level lookup and change, clearing and
 * disposal.
 */
package collections.priority;

import app.graph.Node;

public interface IntKeyQueue
{
    boolean isEmpty();
    boolean contains(Node node);
    void add(Node node, int level);
    Node peek();
    Node poll();
    void changeLevel(Node node, int level);
    void clear2();
    int getLevel(Node node);
    void dispose();
}
