/*
 * Empty package-private class with no fields or methods.
 */
package app.graph.route;

class RouteStageMarker2 {
}
