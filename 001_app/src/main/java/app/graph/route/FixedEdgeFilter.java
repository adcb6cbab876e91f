/*
 * Boolean filter over vertices, each mapped to its edge. It gives false for non-vertices and for
 * edges routed now but not fixed originally. It gives true when the vertex is a port of the edge's
 * geometry, or when the edge is outside the routed set and has no geometry or no geometry
 * reference.
 */
package app.graph.route;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import java.util.HashSet;

class FixedEdgeFilter extends AbstractFilter
{
  private final LayoutGraph graph;
  private final HashSet fixedEdges;
  private final HashSet originalFixedEdges;
  private final AbstractLabeling labeling;

  FixedEdgeFilter(LayoutGraph graph, HashSet routedEdges, HashSet originalFixedEdges,
      AbstractLabeling labeling)
  {
    this.graph = graph;
    this.fixedEdges = routedEdges;
    this.originalFixedEdges = originalFixedEdges;
    this.labeling = labeling;
  }

  public boolean getBool(Object key)
  {
    if(key instanceof Vertex) {
      Vertex v = (Vertex)key;
      Arc edge = graph.toEdgeRef(v);
      // originalFixedEdges must be non-null whenever the routed set contains the edge.
      if(fixedEdges != null && fixedEdges.contains(edge) && !originalFixedEdges.contains(edge)) {
        return false;
      }
      NodeGeometry box = labeling.getEdgeGeometry(edge);
      if(PortUtils.isPortOf(graph, box, v)) {
        return true;
      }
      if(fixedEdges != null && !fixedEdges.contains(edge) && (box == null || box.getRef() == null)) {
        return true;
      }
    }
    return false;
  }
}
