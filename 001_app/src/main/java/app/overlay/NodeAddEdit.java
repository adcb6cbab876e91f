package app.overlay;

import app.graph.Graph;
import app.graph.Node;

/**
 * An undoable edit action of a node added.
 */
class NodeAddEdit extends UndoableEditBase {

  /**
   * The element that was added.
   */
  Node node;
  /**
   * The graph that contains the element.
   */
  Graph graph;

  /**
   * Undoable edit action used to insert a node into the base graph.
   *
   * @param graph the graph that contains the element
   * @param node     the element that was added
   */
  NodeAddEdit(Graph graph, Node node) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Removes the node.
   */
  public void undo() {
    // Undo of an addition removes the node; redo puts the same instance back.
    graph.removeNode(node);
  }

  /**
   * Re-inserts the node.
   */
  public void redo() {
    // Re-inserts the node removed by undo rather than creating a new one.
    graph.reInsertNode(node);
  }
}
