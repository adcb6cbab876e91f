package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.ArrowType;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * Separate the edges based on their direction.
 */
final class EdgeDirectionMapper extends AbstractFilter {
  final EditableValue graph;

  /**
   * Create a new direction mapper.
   *
   * @param o the graph to query
   */
  EdgeDirectionMapper(EditableValue o) {
    graph = o;
  }

  /**
   * Get the direction of the edge.
   * The method returns 1 if only the target has an arrow, -1 if only
   * the source has an arrow and 1 if the edge cannot be retrieved.
   * <p>
   * Otherwise it is zero.
   *
   * @param element the edge to query
   * @return 1, -1 or 0
   */
  public double getDouble(Object element) {
    try {
      // Arrows at both ends or at neither give 0.0. Any failure, such as a missing connector or a
      // non-Arc element, gives 1.0, the same as a forward edge.
      ConnectorBase c1 = graph.connectorOf((Arc) element);

      try {
        // Example: an arrow only at the target gives 1.0, and an arrow only at the source gives
        // -1.0.
        if (c1.getSourceArrow() == ArrowType.NONE && c1.getTargetArrow() != ArrowType.NONE) {
          return 1.0;
        }
      }
      catch (Exception e) {
        throw e;
      }

      try {
        if (c1.getTargetArrow() == ArrowType.NONE && c1.getSourceArrow() != ArrowType.NONE) {
          return -1.0;
        }
        else
          return 0.0;
      }
      catch (Exception e) {
        throw e;
      }
    }
    catch (Exception e) {
      return 1.0;
    }
  }
}
