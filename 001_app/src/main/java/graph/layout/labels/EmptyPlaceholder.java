/*
 * Declares an empty package-private class with no members.
 */
package graph.layout.labels;

class EmptyPlaceholder {
}
