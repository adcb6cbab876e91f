/*
 * Abstract base with a package-private constructor, so only classes in this package can extend it.
 */
package app.overlay;

public abstract class Renderer {

  abstract Renderer copy();

  abstract void setOwner(EditableValue e);
  abstract double measure(ConnectionEnd en);

  Renderer()
  {
  }

}
