package app.layout.tree;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;

class NodeShapeProvider extends AbstractFilter {

    private final Attributes nodeShapeProvider;
    private final WrappingNodePlacer owner;

    NodeShapeProvider(WrappingNodePlacer owner, Attributes nodeShapeProvider) {
        this.owner = owner;
        this.nodeShapeProvider = nodeShapeProvider;
    }

    /**
     * A layout cached by the owning TreeLayout overrides the supplied shape. The key must be a
     * Node, or the cast fails.
     */
    public Object get(Object node) {
        return TreeLayout.getCache(WrappingNodePlacer.getOwner(owner)).containsKey(node) ?
                TreeLayout.getCache(WrappingNodePlacer.getOwner(owner)).get(node) : nodeShapeProvider.get((Node) node);
    }

}
