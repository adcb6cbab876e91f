/*
 * Tree node that also carries a graph Node as its key, which TreeBuilder indexes to find the tree
 * node again.
 */
package app.graph.model;

import app.graph.EdgeList;
import app.graph.Node;

public class KeyedNode extends BaseNode {

    protected Node key;

    public KeyedNode() {
        this(null, null, null);
    }

    public KeyedNode(KeyedNode parent, EdgeList children, Node key) {
        super(parent, children);
        this.key = key;
    }

    public Node getKey() {
        return key;
    }

    public void setKey(Node key) {
        this.key = key;
    }

    /**
     * The key may be null, as for the root that TreeBuilder creates, and is then printed as null.
     */
    public String toString() {
        return (new StringBuffer()).append("\n\nNode: ").append(key).append("\nDepth: ").append(depth).toString();
    }
}
