package layout.ports.placement;

/**
 * A layout node that keeps where its node stood (the upper left corner of its box) when the path
 * of its edge of type 4 was taken: {@link SameLayerEdgeRouter} moves that path by as much as the
 * node has moved since. Nothing makes one yet.
 */
abstract class NodeGeometry extends AbstractLayoutNode {
    double x;
    double y;

    NodeGeometry(final LayoutPool pool, final Layer parent) {
        super(pool, parent);
    }
}
