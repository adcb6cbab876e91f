/*
 * Adapts a PortInfo to NodeView. Identity and structure queries go to the wrapped object, while
 * edge kind, node label, spacing and side are fixed, and setting a group or geometry throws. One
 * SideProfile per side of the node's box is computed on demand and cached.
 */
package layout.ports.placement;

import app.geom.SideProfile;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.NodeLayout;
import app.layout2.Spacing;

final class SwimlaneWrapper implements NodeView {
	/**
	 * The edge, setLayer and setIndex calls cast this to NodeView, so they throw
	 * ClassCastException if the wrapped object is not also a NodeView.
	 */
	final PortInfo wrapped;
	SideProfile[] cache;

	SwimlaneWrapper(final PortInfo wrapped) {
		this.wrapped = wrapped;
	}

	public EdgeKind getEdgeKind() {
		return EdgeKind.NONE;
	}

	public Layer getLayer() {
		return this.wrapped.getLayer();
	}

	@Override
	public Label getNodeLabel() {
		return null;
	}

	public PortInfo getWrapped() {
		return this.wrapped;
	}

	public Slot addEdge(final Arc arc) {
		return ((NodeView) this.wrapped).addEdge(arc);
	}

	public void removeEdge(final Slot slot) {
		((NodeView) this.wrapped).removeEdge(slot);
	}

    public Spacing getContext() {
        return Spacing.DEFAULT;
	}

	/**
	 * n must be 0..3; any other value throws ArrayIndexOutOfBoundsException at the cache lookup.
	 */
	public SideProfile intervalFor(final int n, final NodeLayout nodeLayout) {
		final boolean enabled = Config2.ENABLED;
		if (this.cache == null) {
			this.cache = new SideProfile[4];
		}
		// A cached profile is returned even when a later call passes a different nodeLayout, so
		// size changes after the first call are not seen.
		if (this.cache[n] != null) {
			return this.cache[n];
		}
		// For example, width 40 and height 10 give side 1 as (0, 10, 40) and side 2 as (0, 40,
		// 10).
		switch (n) {
		case 0:
			this.cache[n] = new SideProfile(0.0, nodeLayout.getWidth(), 0.0);
			// With Config2.ENABLED set, the cases fall through, so cache[n] ends as the side-3
			// profile (0, height, 0) for every n.
			if (!enabled) {
				break;
			}
        case 1:
            this.cache[n] = new SideProfile(0.0, nodeLayout.getHeight(), nodeLayout.getWidth());
            if (!enabled) {
                break;
            }
        case 2:
            this.cache[n] = new SideProfile(0.0, nodeLayout.getWidth(), nodeLayout.getHeight());
            if (!enabled) {
                break;
            }
        case 3:
            this.cache[n] = new SideProfile(0.0, nodeLayout.getHeight(), 0.0);
            break;
        default:
            break;
		}
		return this.cache[n];
	}

	/**
	 * Reads the cache only and returns null until intervalFor has computed side n.
	 */
	public SideProfile getSegment(final int n) {
		return (this.cache == null) ? null : this.cache[n];
	}

	public Arc getArc() {
		return this.wrapped.getArc();
	}

	public Node getNode() {
		return this.wrapped.getNode();
	}

	public Slot getSlot() {
		return this.wrapped.getSlot();
	}

	public Object getKey() {
		return this.wrapped.getKey();
	}

	public Node getGroupNode() {
		return this.wrapped.getGroupNode();
	}

	public void addNode(final Node node) {
		throw new UnsupportedOperationException("group cannot be set");
	}

	public Rows getRows() {
		return this.wrapped.getRows();
	}

	public int edgeCount() {
		return this.wrapped.edgeCount();
	}

	public Node getParent() {
		return this.wrapped.getParent();
	}

	public int getRank() {
		return this.wrapped.getRank();
	}

	public byte getKind() {
		return this.wrapped.getKind();
	}

	public byte getSide() {
		return 4;
	}

	public int getIndex() {
		return this.wrapped.getIndex();
	}

	public void setLayer(final Row row) {
		((NodeView) this.wrapped).setLayer(row);
	}

	public void setIndex(final int n) {
		((NodeView) this.wrapped).setIndex(n);
	}

    public void setGeometry(final Layer box) {
		throw new UnsupportedOperationException("swimlane cannot be set");
	}
}
