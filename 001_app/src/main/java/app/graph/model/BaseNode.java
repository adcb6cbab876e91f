/*
 * Plain tree node that stores its parent, its children in an EdgeList and its depth; the other
 * tree classes build on it, and the traversals walk it through HierarchyNode. Depth counts from 0
 * at a root and is set at construction, so a later setParent leaves it unchanged unless setDepth
 * is also called.
 */
package app.graph.model;

import app.graph.EdgeList;
import app.graph.PathIterator;

public class BaseNode implements HierarchyNode {

    protected BaseNode parent;
    protected EdgeList children;
    protected int depth;
    /**
     * Shared switch read by these constructors, the traversals and the tree helpers; it starts at
     * 0, and the paths described in these comments are the ones taken while it is 0.
     */
    public static int flag = 0;

    public BaseNode() {
        this(null);
    }

    public BaseNode(BaseNode parent) {
        this(parent, null);
    }

    /**
     * A root gets depth 0 and, while the flag is 0, stops there; any other node gets one more than
     * its parent, so a child of a depth-2 node gets 3.
     */
    public BaseNode(BaseNode parent, EdgeList children) {
        this.parent = parent;
        this.children = children;
        if (isRoot()) {
            depth = 0;
            if (flag == 0) {
                return;
            }
        }
        depth = this.parent.depth + 1;
    }

    public BaseNode(BaseNode parent, EdgeList children, int depth) {
        this.parent = parent;
        this.children = children;
        this.depth = depth;
    }

    public PathIterator childIterator() {
        // A leaf gets a fresh empty list here so that a cursor can always be returned; this
        // replaces a null list.
        if (isLeaf()) {
            children = new EdgeList();
        }
        return children.cursor();
    }

    public void setChildren(EdgeList children) {
        this.children = children;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public HierarchyNode getParent() {
        return parent;
    }

    public void setParent(BaseNode parent) {
        this.parent = parent;
    }

    /**
     * A null child list and an empty one both count as a leaf.
     */
    public boolean isLeaf() {
        if (children == null) {
            return true;
        }
        return children.size() == 0;
    }

    public boolean isRoot() {
        if (parent == null) {
            return true;
        }
        return false;
    }

    public void addChild(BaseNode child) {
        if (children == null) {
            children = new EdgeList();
        }
        children.add(child);
    }

    /**
     * The first child, null for a leaf.
     */
    public BaseNode getFirstChild() {
        return isLeaf() ? null : (BaseNode) children.first();
    }

    /**
     * Removes this node from its parent's child list but keeps its own parent field and depth; a
     * root is left as it is.
     */
    public void detach() {
        if (!isRoot()) {
            BaseNode parent = (BaseNode) this.getParent();
            parent.children.remove(this);
        }
    }
}
