package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;

/**
 * Provide a predicate mapping for hidden edges.
 * The values are queried from the given map.
 */
class HiddenEdgeFilter extends AbstractFilter {
  private final LayoutGraph graph;
  private final CapacityMap hiddenEdgesMap;
  private final SelectedLabelsLayout owner;

  /**
   * Constructor.
   */
  HiddenEdgeFilter(SelectedLabelsLayout owner, LayoutGraph g, CapacityMap hidden) {
    this.owner = owner;
    graph = g;
    hiddenEdgesMap = hidden;
  }

  /**
   * Looks up the edge of the given element in the layout graph and
   * returns its value in the map; false for other elements.
   */
  public boolean getBool(Object element) {
    // Only Vertex elements are looked up; all other objects, including null, give false.
    if (element instanceof Vertex) {
      Vertex g = (Vertex) element;
      // The vertex is translated to its edge in the layout graph before the map lookup.
      Arc e = graph.toEdgeRef(g);

      return hiddenEdgesMap.getBool(e);
    }
    else
      return false;
  }
}
