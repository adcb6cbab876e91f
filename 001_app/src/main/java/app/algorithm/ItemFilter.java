package app.algorithm;

import app.config.AbstractFilter;
import app.overlay.ModelElement;
import app.overlay.CanvasLabel;
import app.overlay.EdgeLabel;
import app.overlay.EditableValue;

/**
 * Selects labels. The objects are selected based on their container and
 * type.
 */
class ItemFilter extends AbstractFilter {
  private final boolean checkGraph;
  private final EditableValue graph;
  private final boolean includeNodes;
  private final boolean includeEdges;
  private final boolean includeHidden;

  /**
   * Constructor.
   */
  ItemFilter(EditableValue parent, boolean checkGraph, boolean nodeMenu, boolean edgeMenu, boolean hidden) {
    this.checkGraph = checkGraph;
    graph = parent;
    includeNodes = nodeMenu;
    includeEdges = edgeMenu;
    includeHidden = hidden;
  }

  /**
   * Accepts shown labels, hidden ones only if they are included, and
   * filters them by type and, optionally, by the graph.
   */
  public boolean getBool(Object element) {
    // Check if the label should be visible.
    if (!((ModelElement) element).isShown() && !includeHidden) {
      return false;
    }

    // Skip node labels in mode 1.
    if (element instanceof CanvasLabel) {
      // Visibility and mode are checked first, so these rejections hold whatever the type and
      // graph flags say.
      CanvasLabel r = (CanvasLabel) element;

      if (r.getMode() == 1) {
        return false;
      }
    }

    // If selected elements must be in the linked graph.
    if (checkGraph) {
      // Filter the node labels.
      if (element instanceof CanvasLabel && includeNodes) {
        CanvasLabel r = (CanvasLabel) element;

        // With checkGraph, a label passes only if its host node or edge is in the linked graph.
        return graph.containsNode(r.getHostItem());
      }
      else if (element instanceof EdgeLabel && includeEdges) {
        EdgeLabel r = (EdgeLabel) element;

        return graph.containsArc(r.getHostEdge());
      }
      else
        return false;
    }
    else {
      // Filter the node labels.
      if (element instanceof CanvasLabel && includeNodes) {
        // Without checkGraph, only the type flags decide, and labels that are neither node nor
        // edge labels are always rejected.
        return true;
      }
      else
        return element instanceof EdgeLabel && includeEdges;
    }
  }
}
