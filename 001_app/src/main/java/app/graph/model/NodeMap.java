/*
 * Attaches one value to each BaseNode of a NodeTree, held in a hash map keyed by the node objects
 * themselves.
 */
package app.graph.model;

import java.util.HashMap;
import java.util.Map;

public class NodeMap implements Rooted {

    protected NodeTree tree;
    private Map nodeValues;

    public NodeMap(NodeTree tree) {
        this.tree = tree;
        nodeValues = new HashMap();
    }

    public void clear() {
        nodeValues.clear();
    }

    public NodeTree getTree() {
        return tree;
    }

    /**
     * Returns the root's value, so the mapped hierarchy can be walked like the tree.
     */
    public HierarchyNode getRoot() {
        return (HierarchyNode) getValue((BaseNode) tree.getRoot());
    }

    /**
     * Walks the tree in preorder and stores a factory value for every node, replacing any earlier
     * value.
     */
    public void populateFrom(Factory factory) {
        Traversal.walkPreOrder(new FactoryApplier(this, factory), tree);
    }

    public void putValue(BaseNode base, Object value) {
        nodeValues.put(base, value);
    }

    public Object getValue(BaseNode base) {
        return nodeValues.get(base);
    }
}
