package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Predicate that holds for the selected edges of the given graph (the router's selected-edges scope).
 */
class HiddenEdgePredicate extends AbstractFilter {
  private final EditableValue graph;
  private final PolylineEdgeRouter owner;

  /**
   * Constructor.
   *
   * @param owner the owner of this predicate
   * @param g the graph to receive the values from
   */
  HiddenEdgePredicate(PolylineEdgeRouter owner, EditableValue g) {
    this.owner = owner;
    graph = g;
  }

  /**
   * Returns whether the given edge is selected.
   */
  public boolean getBool(Object element) {
    // a non-Arc element fails the cast instead of giving false
    return graph.isSelected((Arc) element);
  }
}
