/*
 * Declares an empty package-private class with no members or behaviour.
 */
package app.layout.graph;

class Placeholder  {
}
