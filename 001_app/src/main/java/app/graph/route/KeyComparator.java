/*
 * Orders CandidatePoint items solely by comparing their getStart values through
 * ArraySorter.compare.
 */
package app.graph.route;

import app.config.ArraySorter;
import java.util.Comparator;

class KeyComparator implements Comparator {

	private final LayoutLayers layers;
	
	KeyComparator(LayoutLayers layers) {
		this.layers = layers;
	}
	
	public int compare(Object o1, Object o2) {
		CandidatePoint item1 = (CandidatePoint)o1;
		CandidatePoint item2 = (CandidatePoint)o2;
		return ArraySorter.compare(item1.getStart(), item2.getStart());
	}

}
