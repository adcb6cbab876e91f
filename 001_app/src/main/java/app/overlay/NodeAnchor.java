/*
 * Immutable holder that pairs a port location model with an x and y offset; getWrapper returns the
 * model.
 */
package app.overlay;

final class NodeAnchor implements NodeProvider {

    final PortLocationModel node;
    final double offsetX;
    final double offsetY;

    NodeAnchor(PortLocationModel node, double dx, double dy) {
        this.node = node;
        this.offsetX = dx;
        this.offsetY = dy;
    }

    @Override
    public CoordinateMapper getWrapper() {
        return this.node;
    }
}
