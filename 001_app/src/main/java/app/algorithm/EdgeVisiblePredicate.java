package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Predicate that holds for the edges contained in the given graph.
 */
class EdgeVisiblePredicate extends AbstractFilter {
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   *
   * @param owner the owner of this predicate
   * @param overlay the graph to receive the values from
   */
  EdgeVisiblePredicate(AbstractAlgorithm owner, EditableValue overlay) {
    this.owner = owner;
    graph = overlay;
  }

  /**
   * Returns whether the graph contains the given edge.
   */
  public boolean getBool(Object element) {
    // Holds exactly for edges the graph contains; a non-Arc element fails the cast instead of
    // giving false.
    return graph.containsArc((Arc) element);
  }
}
