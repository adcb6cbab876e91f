package app.overlay;

import app.config.NodePredicate;
import app.graph.Node;

/** Accepts the selected nodes of a graph. */
final class SelectedNodeFilter implements NodePredicate {
  private final EditableValue graph;

  SelectedNodeFilter(EditableValue graph) {
    this.graph = graph;
  }

  public boolean test(Object node) {
    return graph.isSelected((Node) node);
  }
}
