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
     * The placement of a group's representative covers the other members of its group where they
     * will stand (the owning TreeLayout arranged them); others are the supplied shape. The key must
     * be a Node, or the cast fails.
     */
    public Object get(Object node) {
        TreeLayout layout = WrappingNodePlacer.getOwner(owner);
        Object shape = nodeShapeProvider.get((Node) node);
        if (layout.isWrapped((Node) node) && !TreeLayout.getCache(layout).containsKey(node))
            TreeLayout.getCache(layout).put(node, layout.groupShape((NodePlacement) shape, (Node) node));
        return TreeLayout.getCache(layout).containsKey(node) ? TreeLayout.getCache(layout).get(node) : shape;
    }

}
