/*
 * An empty package-private class with no members or behaviour.
 */
package layout.ports.placement;

class BusLayoutHelper {}
