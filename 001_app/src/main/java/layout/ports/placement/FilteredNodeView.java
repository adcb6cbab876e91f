/*
 * Presents an arc's edge direction under its own hidden flag. When this view is hidden but the
 * base direction is not, the label, tail label and edges move from the plain getters to the
 * swapped ones. toBusInfo packs those values into a BusEdgeInfo.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;
import java.util.Collection;

class FilteredNodeView extends LabelledNodeView {
	private final Arc owner;
	private boolean hidden;

	FilteredNodeView(final Arc owner, final EdgeDirection d) {
        super(owner, d);
		this.owner = owner;
		this.setHidden(d.isHidden());
	}

	public Arc getOwner() {
		return this.owner;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Each plain and swapped pair returns the base value exactly once: with hidden true and the
	 * base not hidden, the plain getter gives null and the swapped one gives the base value, and
	 * in every other case it is the reverse.
	 */
	public PortConstraint getLabel() {
		return (this.hidden && !this.base.isHidden()) ? null : this.base.getLabel();
	}

	public PortConstraint getSwappedLabel() {
		return (this.hidden && !this.base.isHidden()) ? this.base.getLabel() : null;
	}

	public Object getTailLabel() {
		return (this.hidden && !this.base.isHidden()) ? null : this.base.getTailLabel();
	}

	public Object getSwappedTailLabel() {
		return (this.hidden && !this.base.isHidden()) ? this.base.getTailLabel() : null;
	}

	public Collection getEdges() {
		return (this.hidden && !this.base.isHidden()) ? null : this.base.getEdges();
	}

	public Collection getSwappedEdges() {
		return (this.hidden && !this.base.isHidden()) ? this.base.getEdges() : null;
	}

	@Override
	public EdgeDirection toBusInfo(final boolean b, final PortConstraint portConstraint) {
		// b decides which slot the given constraint fills: true replaces the plain label and keeps
		// the swapped one, false keeps the plain label and replaces the swapped one.
		final PortConstraint portConstraint2 = b ? portConstraint : this.getLabel();
		final PortConstraint portConstraint3 = b ? this.getSwappedLabel() : portConstraint;
		if (this.isHidden()) {
			// A hidden view passes the swapped and plain values in exchanged argument order and
			// marks the result resolved.
			final BusEdgeInfo busEdgeInfo = new BusEdgeInfo(this.getOwner(), this.getSlot(), portConstraint3, this.getSwappedEdges(),
					portConstraint2, this.getEdges(), this.getSwappedTailLabel(), this.getTailLabel(), this.getEdgeKind(),
					this.getNode(), this.getSide());
			busEdgeInfo.setResolved(true);
			// With Config2.ENABLED set, this object is dropped and the unswapped, unresolved one
			// below is returned instead.
			if (!Config2.ENABLED) {
				busEdgeInfo.setFlipped(this.isFlipped());
				return busEdgeInfo;
			}
		}
		final BusEdgeInfo busEdgeInfo2 = new BusEdgeInfo(this.getOwner(), this.getSlot(), portConstraint2, this.getEdges(),
				portConstraint3, this.getSwappedEdges(), this.getTailLabel(), this.getSwappedTailLabel(), this.getEdgeKind(),
				this.getNode(), this.getSide());
		busEdgeInfo2.setFlipped(this.isFlipped());
		return busEdgeInfo2;
	}
}
