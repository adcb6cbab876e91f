/*
 * Declares an empty package-private class that has only the default constructor.
 */
package app.overlay;

class EmptyHolder {
}
