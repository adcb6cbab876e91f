/*
 * Orders nodes by the float stored at each node's index, so the array must cover the index of
 * every node compared.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

final class FloatOrderComparator implements Comparator {
	final float[] values;

	FloatOrderComparator(final float[] values) {
		this.values = values;
	}

	public int compare(final Object object, final Object object2) {
		return ArraySorter.compare(this.values[((Node)object).getIndex()], this.values[((Node)object2).getIndex()]);
	}
}
