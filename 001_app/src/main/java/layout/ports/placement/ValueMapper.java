/*
 * Declares paired forward and reverse conversions for node keys, values and edges.
 */
package layout.ports.placement;

public interface ValueMapper
{
    Object toNodeKey(Object p0);

    Object fromNodeKey(Object p0);

    Object mapValue(Object p0);

    Object unmapValue(Object p0);

    Object mapEdge(Object p0);

    Object unmapEdge(Object p0);
}
