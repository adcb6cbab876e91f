package layout.ports.placement;

import app.layout2.Side;

/**
 * The placement computed from the label chain of one edge end ({@link NodeLayout}): the labels of
 * an end whose edge leaves up or down are stacked along it ({@link CenteredLayout}), those of an
 * edge leaving left or right are put in rows along it ({@link AlignedLayout}; the rows beside
 * the edge swap sides at the source end of the edge or for an edge leaving left, not for both). Labels beside the
 * edge keep clear of a band as wide as the edge is thick. The layout is computed when it is first
 * asked for after a {@link #reset()}.
 */
class PlacementState {
    private final NodeLayout owner;
    private final EdgeDirection info;
    private AbstractLayout layout;

    PlacementState(NodeLayout owner, EdgeDirection info) {
        this.owner = owner;
        this.info = info;
    }

    /**
     * Forgets the computed layout, as the chain or its side has changed.
     */
    void reset() {
        layout = null;
    }

    AbstractLayout getLayout() {
        if (layout == null) {
            Side side = NodeLayout.directionOf(owner);
            double size = info.getThickness();
            layout = side == Side.UP || side == Side.DOWN
                ? new CenteredLayout(size)
                : new AlignedLayout(size, side == Side.LEFT, NodeLayout.mirroredOf(owner));
            layout.layout(NodeLayout.chainOf(owner));
        }
        return layout;
    }
}
