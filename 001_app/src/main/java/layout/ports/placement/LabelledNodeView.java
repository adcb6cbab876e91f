/*
 * Passes label, edges, weight, data and tail label straight through to the base direction, and
 * derives isLabelled from the label's flags.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;
import java.util.Collection;

class LabelledNodeView extends ArcView {
	LabelledNodeView(final Arc lbl, final EdgeDirection bl) {
		super(lbl, bl);
	}

	public PortConstraint getLabel() {
		return base.getLabel();
	}

	public Collection getEdges() {
		return base.getEdges();
	}

	public Object getWeight() {
		return base.getWeight();
	}

	/**
	 * A strong label gives true before isFree is checked. A null label, or one that is neither
	 * strong nor free, falls back to isFlipped().
	 */
	public boolean isLabelled() {
		final PortConstraint label = base.getLabel();
		if (label != null) {
			if (label.isStrong()) {
				return true;
			}
			if (label.isFree()) {
				return false;
			}
		}
		return isFlipped();
	}

	public Object getData() {
		return base.getData();
	}

	public Object getTailLabel() {
		return base.getTailLabel();
	}
}
