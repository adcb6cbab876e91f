/*
 * Empty package-private class with no fields, methods or declared constructors.
 */
package app.graph.route;

class PlaceholderStub {
}
