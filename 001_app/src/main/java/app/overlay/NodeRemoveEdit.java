package app.overlay;

import app.graph.Graph;
import app.graph.Node;

/**
 * An undoable edit action of a node removed.
 */
class NodeRemoveEdit extends UndoableEditBase {

  /**
   * The element that was removed.
   */
  Node node;
  /**
   * The graph that contained the element and executes the edit.
   */
  Graph graph;

  /**
   * Constructor.
   *
   * @param graph the graph that contains the element
   * @param node     the element that was removed
   */
  NodeRemoveEdit(Graph graph, Node node) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Re-inserts the node.
   */
  public void undo() {
    // Undo of a removal puts the same node instance back, not a copy.
    graph.reInsertNode(node);
  }

  /**
   * Removes the node again.
   */
  public void redo() {
    // Redo removes the very node that undo re-inserted.
    graph.removeNode(node);
  }
}
