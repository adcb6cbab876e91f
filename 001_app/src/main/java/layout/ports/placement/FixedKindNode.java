/*
 * RouteBase built on a given edge that reports kind 4 from getKind.
 */
package layout.ports.placement;

class FixedKindNode extends RouteBase
{
    FixedKindNode(final ChildSorter edge) {
        super(edge);
    }

    @Override
    public byte getKind() {
        return 4;
    }
}
