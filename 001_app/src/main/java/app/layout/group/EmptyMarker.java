/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.layout.group;

class EmptyMarker {}
