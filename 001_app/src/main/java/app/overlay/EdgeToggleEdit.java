package app.overlay;

import app.graph.Arc;
import app.graph.Graph;

/**
 * An undoable edit action that toggles an arc on both undo and redo.
 */
class EdgeToggleEdit extends UndoableEditBase {

  /**
   * The element that is toggled.
   */
  Arc edge;
  /**
   * The graph that contains the element.
   */
  Graph graph;

  /**
   * Constructor.
   *
   * @param graph the graph that contains the element
   * @param edge  the element that is toggled
   */
  EdgeToggleEdit(Graph graph, Arc edge) {
    this.edge = edge;
    this.graph = graph;
  }

  /**
   * Toggling twice restores the arc, so undo and redo are the same step.
   */
  public void undo() {
    graph.reverseArc(edge);
  }

  public void redo() {
    graph.reverseArc(edge);
  }
}
