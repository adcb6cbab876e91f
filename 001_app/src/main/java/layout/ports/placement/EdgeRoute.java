/*
 * Route record for a segment between two end objects, with start and end offsets and a layer. It
 * implements ChildSorter, answering most queries with null or zero. The routed flag swaps which
 * end getSource and getTarget report. toRoute turns the record into a BusEdgeInfo that carries the
 * cutoff constraint and the reversed flag.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.PortConstraint;
import java.util.Collection;

class EdgeRoute implements ChildSorter
{
    final RoutingSettings settings;
    final double startOffset;
    final double endOffset;
    /**
     * Stored in constructor order (segLow, segHigh); getSource and getTarget read them swapped
     * while routed is true.
     */
    Object first;
    Object second;
    final int layer;
    boolean reversed;
    boolean routed;

    public void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    EdgeRoute(final RoutingSettings settings, final double startOffset, final Object segLow, final Object segHigh, final double endOffset, final int layer) {
        this.settings = settings;
        this.first = segLow;
        this.second = segHigh;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.layer = layer;
    }

    @Override
    public double getStartOffset() {
        return this.startOffset;
    }

    @Override
    public int getLayer() {
        return this.layer;
    }

    @Override
    public double getEndOffset() {
        return this.endOffset;
    }

    @Override
    public RoutingSettings getGraph() {
        return this.settings;
    }

    /**
     * Null in this class; NodeRoute overrides it to return a real arc.
     */
    @Override
    public Arc getEdge() {
        return null;
    }

    @Override
    public Node getNode() {
        return null;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    @Override
    public Object getSource() {
        return this.routed ? this.second : this.first;
    }

    @Override
    public Object getTarget() {
        return this.routed ? this.first : this.second;
    }

    @Override
    public Object getOtherEnd() {
        return null;
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public boolean isRouted() {
        return this.routed;
    }

    @Override
    public void setRouted(boolean routed) {
        this.routed = routed;
    }

    @Override
    public PortConstraint getConstraint() {
        return null;
    }

    @Override
    public Collection getLeftEdges() {
        return null;
    }

    @Override
    public PortConstraint getRightPorts() {
        return null;
    }

    @Override
    public Collection getRightEdges() {
        return null;
    }

    /**
     * Mirrors the reversed flag, so setReversed also changes what isFlipped reports.
     */
    @Override
    public boolean isFlipped() {
        return this.isReversed();
    }

    /**
     * Exactly one of the two constraint slots gets cutoff and the other gets null. With swapped
     * false, cutoff goes to the slot paired with getRightEdges; with swapped true, it goes to the
     * slot paired with getLeftEdges. Routing changes only which BusEdgeInfo slots those are. The
     * edge and edge-collection getters here return null unless a subclass overrides them.
     */
    @Override
    public EdgeDirection toRoute(final boolean swapped, final PortConstraint cutoff) {
        // a routed edge swaps its ends and its left/right sides
        if (this.isRouted()) {
            final BusEdgeInfo tmp = new BusEdgeInfo(this.getEdge(), this.getGraph(), swapped ? null : cutoff, this.getRightEdges(), swapped ? cutoff : null, this.getLeftEdges(), this.getTarget(), this.getSource(), this.getStartOffset(), this.getEndOffset(), this.getLayer());
            tmp.setRouted(true);
            if (!Config2.SINGLE_PASS) {
                tmp.setReversed(this.isReversed());
                return tmp;
            }
        }
        final BusEdgeInfo tmp = new BusEdgeInfo(this.getEdge(), this.getGraph(), swapped ? cutoff : null, this.getLeftEdges(), swapped ? null : cutoff, this.getRightEdges(), this.getSource(), this.getTarget(), this.getStartOffset(), this.getEndOffset(), this.getLayer());
        tmp.setReversed(this.isReversed());
        return tmp;
    }
}
