package app.overlay;

import app.graph.Arc;
import app.graph.Graph;

/**
 * An undoable edit action of an arc that was removed.
 */
class EdgeRemoveEdit extends UndoableEditBase {

  /**
   * The element that was removed.
   */
  Arc edge;
  /**
   * The graph that contains the element and executes the edit.
   */
  Graph graph;

  /**
   * Constructor.
   *
   * @param graph the graph that contains the element
   * @param edge  the element that was removed
   */
  EdgeRemoveEdit(Graph graph, Arc edge) {
    this.edge = edge;
    this.graph = graph;
  }

  /**
   * Re-inserts the arc.
   */
  public void undo() {
    // Undo of a removal puts back the same arc instance.
    graph.reInsertEdge(edge);
  }

  /**
   * Removes the arc again.
   */
  public void redo() {
    // Redo removes the arc again after undo restored it.
    graph.removeEdge(edge);
  }
}
