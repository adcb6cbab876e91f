/*
 * RouteBase on a given edge whose getLayer reports the index passed to the constructor.
 */
package layout.ports.placement;

class OrderedNode extends RouteBase
{
    private final int index;

    OrderedNode(final EdgeDirection edge, final int index) {
        super(edge);
        this.index = index;
    }

    @Override
    public int getLayer() {
        return this.index;
    }
}
