/*
 * Tree of KeyedNodes built over a Graph, with an index from each graph Node key to the tree node
 * made for it. addNode creates and indexes a node but does not add it to the parent's child list,
 * so callers also call addChild on the parent. setRoot with null makes a keyless root, and
 * pruneKeys drops entries whose key Node reports no graph.
 */
package app.graph.model;

import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TreeBuilder extends NodeTree {
    protected Graph model;
    /**
     * Each key maps to the last node registered for it; a second addNode with the same key
     * replaces the entry.
     */
    protected Map keyToNode = new HashMap();

    public TreeBuilder() {
    }

    public TreeBuilder(Graph model) {
        this();
        setModel(model);
    }

    public void dispose() {
    }

    public KeyedNode addNode(KeyedNode parent, Node key) {
        return addNode(parent, null, key);
    }

    /**
     * Parent and depth are set by the KeyedNode constructor; a null key is not indexed.
     */
    public KeyedNode addNode(KeyedNode parent, EdgeList children, Node key) {
        KeyedNode node = new KeyedNode(parent, children, key);
        if (key != null) {
            registerNode(key, node);
        }
        return node;
    }

    public void clearRoot() {
        root = null;
    }

    public void initialize() {
    }

    public void setModel(Graph model) {
        this.model = model;
    }

    public void registerNode(Node key, KeyedNode node) {
        keyToNode.put(key, node);
    }

    public KeyedNode findNode(Node key) {
        return (KeyedNode) keyToNode.get(key);
    }

    public Node keyOf(KeyedNode key) {
        return key.getKey();
    }

    /**
     * A null argument is replaced by a new keyless node at depth 0, which becomes the root while
     * the flag is 0.
     */
    public void setRoot(KeyedNode root) {
        if (root == null) {
            this.root = addNode(null, null, null);
            if (BaseNode.flag == 0) return;
        }
        this.root = root;
    }

    public String toString() {
        return NodeOps.dumpTree(this);
    }

    /**
     * Removes entries through the iterator's remove, so the map can shrink during the loop; while
     * the flag is 0, every entry is checked.
     */
    public void pruneKeys() {
        int toggle = BaseNode.flag;

        for (Iterator i = keyToNode.keySet().iterator(); i.hasNext(); ) {
            Node key = (Node) i.next();

            Graph graph = key.getGraph();
            if (graph != null)
                continue;

            i.remove();
            if (toggle != 0) break;
        }
    }
}
