/*
 * Visitor that gives each visited BaseNode one value from the factory and stores it in the
 * NodeMap.
 */
package app.graph.model;

public class FactoryApplier implements Visitor {

    private Factory factory;
    private final NodeMap nodeMap;

    public FactoryApplier(NodeMap nodeMap, Factory factory) {
        this.nodeMap = nodeMap;
        this.factory = factory;
    }

    public void visit(HierarchyNode node) {
        BaseNode base = (BaseNode) node;
        Object value = factory.create();
        nodeMap.putValue(base, value);
        // An AbstractNode value is linked back to its base node and to the map, because its parent
        // and child lookups need both.
        if (value instanceof AbstractNode) {
            AbstractNode p = (AbstractNode) value;
            p.setNode(base);
            p.setNodeMap(nodeMap);
        }
    }
}
