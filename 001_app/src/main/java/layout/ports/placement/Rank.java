package layout.ports.placement;

/**
 * The rank a caller gives a node (under {@code layout.balanced.Flags.EDGE_KIND_KEY}): a leaf leaves
 * the layering only with the rank of its neighbour ({@link UndirectedLayerer}). Nothing sets one.
 */
interface Rank extends Comparable {
}
