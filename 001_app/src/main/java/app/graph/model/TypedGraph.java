/*
 * NodeMap whose value for each tree node is a ValueNode holding one object. The constructor fills
 * the map at once by walking the tree with itself as the factory; the apply methods then set every
 * payload's object, either from a class name or from another factory.
 */
package app.graph.model;

public class TypedGraph extends NodeMap implements Factory {
    public TypedGraph(NodeTree tree) {
        super(tree);
        applySelf();
    }

    protected void applySelf() {
        Traversal.walkPreOrder(new FactoryApplier(this, this), tree);
    }

    public void applyClassName(String className) {
        Traversal.walkPreOrder(new ClassLoadingVisitor(this, className), tree);
    }

    public void applyFactory(Factory factory) {
        Traversal.walkPreOrder(new ClassLoadingVisitor(this, factory), tree);
    }

    public void putPayload(BaseNode base, ValueNode p) {
        putValue(base, p);
    }

    public ValueNode getPayload(BaseNode base) {
        return (ValueNode) getValue(base);
    }

    /**
     * Throws when the node has no payload, such as a node added to the tree after this map was
     * made.
     */
    public Object getNodeValue(BaseNode base) {
        return getPayload(base).getValue();
    }

    public void setNodeValue(BaseNode base, Object value) {
        getPayload(base).setValue(value);
    }

    public Object create() {
        return new ValueNode();
    }

    public String toString() {
        return NodeOps.dumpTree(this);
    }
}
