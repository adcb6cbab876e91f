package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Predicate that holds for the edges contained in the given graph.
 */
class VisibleEdgePredicate extends AbstractFilter {
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   *
   * @param owner the owner of this predicate
   * @param overlay the graph to receive the values from
   */
  VisibleEdgePredicate(AbstractAlgorithm owner, EditableValue overlay) {
    this.owner = owner;
    graph = overlay;
  }

  /**
   * Return whether the element is an edge contained in the graph.
   *
   * @param element the object to look up
   */
  public boolean getBool(Object element) {
    // Non-Arc elements and null give false here instead of failing a cast.
    return (element instanceof Arc &&
        graph.containsArc((Arc) element));
  }
}
