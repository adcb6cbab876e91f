/*
 * Holds the root of a tree of BaseNodes and makes the maps that attach values to its nodes. A
 * plain NodeMap starts empty, while the TypedGraph variants are filled at creation for the nodes
 * present then, so nodes added later have no entry.
 */
package app.graph.model;

public class NodeTree implements Rooted {

    protected BaseNode root;

    public NodeTree() {
    }

    public NodeTree(BaseNode root) {
        this.root = root;
    }

    public HierarchyNode getRoot() {
        return root;
    }

    public void setRoot(BaseNode root) {
        this.root = root;
    }

    /**
     * Unlinks the node from its parent's child list; the root field is not touched, even when the
     * node is the root.
     */
    public void detachNode(BaseNode node) {
        node.detach();
    }

    public NodeMap newNodeMap() {
        return new NodeMap(this);
    }

    public NodeMap newNodeMapFrom(Factory factory) {
        NodeMap map = new NodeMap(this);
        map.populateFrom(factory);
        return map;
    }

    public TypedGraph newTypedGraph() {
        return new TypedGraph(this);
    }

    public TypedGraph newClassGraph(String className) {
        TypedGraph graph = new TypedGraph(this);
        graph.applyClassName(className);
        return graph;
    }

    public TypedGraph newFactoryGraph(Factory factory) {
        TypedGraph graph = new TypedGraph(this);
        graph.applyFactory(factory);
        return graph;
    }

    public void clearNodeMap(NodeMap map) {
        map.clear();
    }
}
