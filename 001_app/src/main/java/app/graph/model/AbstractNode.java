/*
 * Wraps a BaseNode as a node of a parallel hierarchy: depth, leaf and root questions go to the
 * wrapped node, while parent and children are mapped back through the NodeMap to the values stored
 * for them. Both fields must be set before use, which FactoryApplier does.
 */
package app.graph.model;

import app.graph.PathIterator;

public abstract class AbstractNode implements HierarchyNode {

    protected BaseNode node;
    protected NodeMap nodeMap;

    public BaseNode getNode() {
        return node;
    }

    public void setNode(BaseNode node) {
        this.node = node;
    }

    public NodeMap getNodeMap() {
        return nodeMap;
    }

    public void setNodeMap(NodeMap map) {
        nodeMap = map;
    }

    public PathIterator childIterator() {
        PathIterator i = node.childIterator();
        return new MappedIterator(this, i);
    }

    public int getDepth() {
        return node.getDepth();
    }

    /**
     * Null when the parent has no value in the map, as for a root, whose parent is null.
     */
    public HierarchyNode getParent() {
        BaseNode b = (BaseNode) node.getParent();
        return (HierarchyNode) nodeMap.getValue(b);
    }

    public boolean isLeaf() {
        return node.isLeaf();
    }

    public boolean isRoot() {
        return node.isRoot();
    }
}
