package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Predicate that holds for the edges contained in the given graph.
 * <p>
 * The mapping is never written to but completely derived from the
 * given graph.
 */
class EdgeSelectedPredicate extends AbstractFilter {
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   */
  EdgeSelectedPredicate(AbstractAlgorithm owner, EditableValue overlay) {
    this.owner = owner;
    graph = overlay;
  }

  /**
   * Returns whether the graph contains the given edge.
   */
  public boolean getBool(Object key) {
    // The key is cast without a type check, so a non-Arc key throws instead of returning false.
    return graph.containsArc((Arc) key);
  }
}
