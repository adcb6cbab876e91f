/*
 * Declares an empty package-private class; it has only the implicit no-argument constructor.
 */
package layout.ports.placement;

class LayoutMarker {

}
