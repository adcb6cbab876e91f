/*
 * Empty class with no members, state or behavior of its own.
 */
package layout.ports.placement;

class Marker {
}
