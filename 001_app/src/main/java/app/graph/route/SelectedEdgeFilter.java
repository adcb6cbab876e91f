/*
 * Filter over vertices: each vertex maps to an edge through the owner's graph, and the result is
 * that edge's selection flag. Non-vertices and vertices with no edge give false.
 */
package app.graph.route;

import app.algorithm.AbstractAlgorithm;
import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.layout2.Vertex;

class SelectedEdgeFilter extends AbstractFilter
{
  private final AbstractAlgorithm owner;
  private final Attributes selectedEdges;

  SelectedEdgeFilter(AbstractAlgorithm owner, Attributes selectedEdges)
  {
    this.owner = owner;
    this.selectedEdges = selectedEdges;
  }

  public boolean getBool(Object key)
  {
    if(!(key instanceof Vertex)) {
      return false;
    } else {
      Vertex el = (Vertex)key;
      Arc e = owner.getGraph().toEdgeRef(el);
      return e != null && selectedEdges.getBool(e);
    }
  }
}
