package app.overlay;

import app.graph.SlotCursor;

/**
 * A cursor that iterates the layers of an edge, wrapping around at both ends.
 */
class StyleCommand extends SlotCursor implements NodeEdgeIterator {

	private final Edge edge;

	StyleCommand(Edge edge) {
		super(edge);
		this.edge = edge;
	}

	public Bend getLayer() {
		return (Bend)getCurrent();
	}

	/**
	 * Moves forward, wrapping to the first layer after the last. revert mirrors this, wrapping to
	 * the last.
	 */
	public void apply() {
		next();
		if(!hasCurrent()) {
			rewind();
		}
	}

	public void revert() {
		previous();
		if(!hasCurrent()) {
			seekLast();
		}
	}

}
