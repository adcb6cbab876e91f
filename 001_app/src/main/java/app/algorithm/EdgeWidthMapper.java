package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Extract the width of an edge from the graph.
 */
final class EdgeWidthMapper extends AbstractFilter {
  final EditableValue graph;

  /**
   * Create a new width mapper.
   *
   * @param parent the graph to query
   */
  EdgeWidthMapper(EditableValue parent) {
    graph = parent;
  }

  /**
   * Get the width of the edge.
   * The method returns the width or zero if the edge
   * cannot be retrieved.
   *
   * @param element the edge to query
   * @return the width of element or zero
   */
  public double getDouble(Object element) {
    // Any failure, such as a non-Arc element or a missing connector or stroke, gives width 0.0
    // instead of an exception.
    try {
      return graph.connectorOf((Arc) element).
          getStroke().getLineWidth();
    }
    catch (Exception e) {
      return 0.0;
    }
  }
}
