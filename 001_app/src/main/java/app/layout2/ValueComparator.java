/*
 * Orders LayerNodeInfo objects by their index field, with the arguments swapped so the result is
 * the reverse of ArraySorter.compare on those indices.
 */
package app.layout2;

import app.config.ArraySorter;
import java.util.Comparator;

class ValueComparator implements Comparator {
	private final EdgeStage edgeStage;
	ValueComparator(EdgeStage edgeStage) {
		super();
		this.edgeStage = edgeStage;
	}
	public int compare(Object o1, Object o2) {
		LayerNodeInfo v1 = (LayerNodeInfo) o1;
		LayerNodeInfo v2 = (LayerNodeInfo) o2;
		return ArraySorter.compare(v2.index, v1.index);
	}
}
