package app.graph.route2;

/**
 * Empty marker type, used only as a parameter type.
 */
final class AccessMarker {
   private AccessMarker() {
   }
}
