/*
 * Hands offset preparation and subtree placement to a wrapped LayoutStrategy, but passes it node
 * shapes through a NodeShapeProvider so that wrapped nodes get group shapes from the owning
 * TreeLayout. sideOf and placeNode always throw because the wrapped placer does that work.
 */
package app.layout.tree;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

class WrappingNodePlacer extends LayoutFlags {

    private final LayoutStrategy wrappedPlacer;
    /**
     * NodeShapeProvider reaches this through getOwner to use the layout's cache and groupShape.
     */
    private final TreeLayout owner;

    public WrappingNodePlacer(TreeLayout owner, LayoutStrategy wrappedPlacer, Matrix2D transform) {
        super(transform);
        this.owner = owner;
        this.wrappedPlacer = wrappedPlacer;
    }

    public void prepareNode(Node node, NodeMap offsetMap) {
        wrappedPlacer.prepareNode(node, offsetMap);
    }

    protected byte sideOf(Node node) {
        throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer determines the child connector.");
    }

    public NodePlacement computePlacement(Attributes nodesShape, Attributes offsets, LayoutGraph graph, Node node, byte side) {

        // A new provider is made on each call, but the shapes it computes are cached in the owning
        // TreeLayout, so they persist across calls.
        NodeShapeProvider lastShape = new NodeShapeProvider(this, nodesShape);
        return wrappedPlacer.computePlacement(lastShape, offsets, graph, node, side);
    }

    protected SubtreeResult placeNode(Node node, byte side) {
        throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer places the subtree.");
    }

    @Override
    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node parent) {
        // Child placement is wrapped the same way, with this placer as the RadialLayoutPass's
        // owner.
        return new RadialLayoutPass(this, wrappedPlacer.createChildPlacer(layouter, graph, parent), graph, parent, transform);
    }

    static TreeLayout getOwner(WrappingNodePlacer placer) {
        return placer.owner;
    }

}
