/*
 * Holds two doubles as one immutable value.
 */
package app.graph.route;

class DoublePair {
	final double first;
	final double second;

	DoublePair(double first, double second) {
		this.first = first;
		this.second = second;
	}
}
