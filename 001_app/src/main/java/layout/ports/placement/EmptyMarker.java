/*
 * Declares a package-private class with no fields or methods.
 */
package layout.ports.placement;

class EmptyMarker {

}
