/*
 * Holds the nodes that share one size value. compareTo orders groups by that size through
 * ArraySorter.compare, so sorting a list of groups sorts them by size.
 */
package app.overlay;

import java.util.ArrayList;

import app.config.ArraySorter;

final class SizeGroup implements Comparable {
	 
	final ArrayList nodes = new ArrayList();
	 
	final double size;

	 
	SizeGroup(double size) {
		this.size = size;
	}

	public int compareTo(Object o) {
		SizeGroup e = (SizeGroup) o;
		return ArraySorter.compare(this.size, e.size);
	}

	public String toString() {
		return "Entry{nodes=" + this.nodes + ", size=" + this.size + '}';
	}
}
