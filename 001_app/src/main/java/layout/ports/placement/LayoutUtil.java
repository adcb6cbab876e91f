/*
 * An empty class that declares no members.
 */
package layout.ports.placement;

class LayoutUtil {
}
