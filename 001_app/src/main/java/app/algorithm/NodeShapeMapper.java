package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Node;
import app.layout.tree.HvTreeLayouter;
import app.overlay.EditableValue;

/**
 * Maps nodes to a subtree orientation value depending on whether the
 * graph contains them.
 */
class NodeShapeMapper extends AbstractFilter {
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Default constructor.
   *
   * @param parent the graph this mapper connects to
   */
  NodeShapeMapper(AbstractAlgorithm owner, EditableValue parent) {
    this.owner = owner;
    graph = parent;
  }

  /**
   * Get the orientation value of the given node key.
   *
   * @param key the node to test
   * @return the vertical value if the graph contains the node, the
   * horizontal value otherwise
   */
  public Object get(Object key) {
    // The key must be a Node, or the cast fails. Nodes outside the graph get the horizontal value,
    // never null.
    if (graph.containsNode((Node) key))
      return HvTreeLayouter.VERTICAL_SUBTREE_VALUE;
    else
      return HvTreeLayouter.HORIZONTAL_SUBTREE_VALUE;
  }
}
