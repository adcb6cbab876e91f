/*
 * Holds the Mapping given at construction for a layout stage.
 */
package app.graph.route;

class ContextHolder extends LayoutStage
{
  private final Mapping outer;

  ContextHolder(Mapping outer)
  {
    this.outer = outer;
  }
}
