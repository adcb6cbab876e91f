package app.graphml.realizer;

/**
 * Marks the package-private constructors that the classes of this package call on each other.
 */
final class ConstructorTag {
  private ConstructorTag() {
  }
}
