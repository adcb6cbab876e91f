/*
 * Arc predicate with the same rule as NodeEdgeFilter: true only when no endpoint and not the arc
 * itself are marked partial, with null maps marking nothing. PartialLayout uses it to choose which
 * routes its axis checks look at.
 */
package mirira;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

class NodeEdgeFilterPartial extends AbstractFilter
{
  private final Attributes node2IsPartial;

  private final Attributes edge2IsPartial;
  
  private final PartialLayout partialLayout;

  NodeEdgeFilterPartial(PartialLayout owner, Attributes node2IsPartial,
      Attributes edge2IsPartial)
  {
    this.node2IsPartial = node2IsPartial;
    this.edge2IsPartial = edge2IsPartial;
    partialLayout = owner;
  }

  public boolean getBool(Object key)
  {
    Arc arc = (Arc) key;
    boolean n1p = node2IsPartial != null
        && (node2IsPartial.getBool(arc.getSource()) || node2IsPartial
            .getBool(arc.getTarget()));

    // For example, an unmarked arc between two unmarked nodes yields true.
    return !(n1p || edge2IsPartial != null && edge2IsPartial.getBool(arc));
  }
}
