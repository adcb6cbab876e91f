package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Node;
import app.layout.tree.FillStyle;
import app.overlay.EditableValue;

/**
 * Provide a mapping for node fills.
 * The values are queried from the given graph.
 */
class NodeFillMapper extends AbstractFilter {
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Default constructor.
   *
   * @param parent the graph this mapper connects to
   */
  NodeFillMapper(AbstractAlgorithm owner, EditableValue parent) {
    this.owner = owner;
    graph = parent;
  }

  /**
   * Get the fill style of the given node key.
   *
   * @param key the node to test
   * @return the filled style if the graph contains the node, the empty
   * style otherwise
   */
  public Object get(Object key) {
    // Membership in the graph alone decides the style; a non-Node key fails the cast.
    if (graph.containsNode((Node) key))
      return FillStyle.FILLED;
    else
      return FillStyle.EMPTY;
  }
}
