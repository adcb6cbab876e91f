package app.overlay;

/**
 * Empty marker type, used only as a parameter type.
 */
final class AccessMarker {
   private AccessMarker() {
   }
}
