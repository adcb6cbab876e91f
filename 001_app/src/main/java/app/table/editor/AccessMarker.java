package app.table.editor;

/**
 * The parameter type that sets the package constructors of the editor listeners apart from their
 * private ones; only null is passed.
 */
final class AccessMarker {
   private AccessMarker() {
   }
}
