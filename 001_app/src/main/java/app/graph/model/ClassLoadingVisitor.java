/*
 * Visitor that fills the ValueNode stored in a TypedGraph for each visited node, either with a
 * Class loaded by name or with an object from a factory. Every visited node must already have a
 * payload in the graph.
 */
package app.graph.model;

public class ClassLoadingVisitor implements Visitor {

    private Factory factory;
    private String className;
    private boolean byName;
    private final TypedGraph typedGraph;

    public ClassLoadingVisitor(TypedGraph graph, String className) {
        this.typedGraph = graph;
        this.className = className;
        this.byName = true;
    }

    public ClassLoadingVisitor(TypedGraph graph, Factory factory) {
        this.typedGraph = graph;
        this.factory = factory;
        this.byName = false;
    }

    public void visit(HierarchyNode node) {
        BaseNode base = (BaseNode) node;
        ValueNode payload = typedGraph.getPayload(base);
        // If the class is not found and the flag is 0, the payload keeps its old value, and the
        // factory, which is null in this mode, is not reached.
        if (byName) {
            try {
                payload.setValue(Class.forName(className));
                return;
            } catch (ClassNotFoundException e) {
                if (BaseNode.flag == 0) {
                    return;
                }
            }
        }
        payload.setValue(factory.create());
    }
}
