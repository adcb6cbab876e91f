package app.overlay;

import app.graph.Arc;
import app.graph.Graph;

/**
 * An undoable edit action of an arc that was added.
 */
class EdgeAddEdit extends UndoableEditBase {

  /**
   * The element that was added.
   */
  Arc edge;
  /**
   * The graph that contains the element.
   */
  Graph graph;

  /**
   * Undoable edit action used to insert an arc into the base graph.
   *
   * @param graph the graph that contains the element
   * @param edge  the element that was added
   */
  EdgeAddEdit(Graph graph, Arc edge) {
    this.edge = edge;
    this.graph = graph;
  }

  /**
   * Removes the arc.
   */
  public void undo() {
    // Undo of an addition removes the arc; redo restores the same instance.
    graph.removeEdge(edge);
  }

  /**
   * Re-inserts the arc.
   */
  public void redo() {
    // Re-inserts the arc removed by undo.
    graph.reInsertEdge(edge);
  }
}
