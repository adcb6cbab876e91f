package app.layout2;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * The label attributes a {@link LabelLayouter2} hands to its chart run: the values stored for the
 * graph's own items; the frame nodes the layouter adds for the run have none.
 */
class IntPair extends AbstractFilter {
	private final Attributes labels;

	IntPair(LabelLayouter2 layouter, Attributes labels) {
		this.labels = labels;
	}

	public Object get(Object key) {
		return labels.get(key);
	}

	public boolean getBool(Object key) {
		return labels.getBool(key);
	}

	public double getDouble(Object key) {
		return labels.getDouble(key);
	}

	public int getInt(Object key) {
		return labels.getInt(key);
	}
}
