/*
 * An empty class; an instance may be passed to the two-argument RouteComparator constructor.
 */
package app.layout.chart;

class Marker {
}
