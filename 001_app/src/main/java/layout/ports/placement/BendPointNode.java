package layout.ports.placement;

import app.graph.Arc;

/**
 * Layout entry of type 11 that holds a set of edges together with a start and an end offset.
 */
class BendPointNode extends FixedSideNode {

    /**
     * The edges of this entry.
     */
    final Arc[] edges;

    /**
     * The start offset of this entry.
     */
    final double startOffset;

    /**
     * The end offset of this entry.
     */
    final double endOffset;

    /**
     * Creates an entry for the given edges and offsets.
     *
     * @param endOffset   the end offset
     * @param startOffset the start offset
     * @param edges       the edges
     * @param parent      the layer that owns this entry
     */
    BendPointNode(final double endOffset, final double startOffset,
                           final Arc edges[], final Layer parent) {
        // The type 11 is fixed here; the other superclass arguments are null. The array is stored
        // by reference.
        super((byte) 11, null, parent, null);
        this.edges = edges;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
