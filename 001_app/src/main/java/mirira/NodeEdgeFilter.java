/*
 * Arc predicate that is true only when neither endpoint is marked in node2IsPartial and the arc
 * itself is not marked in edge2IsPartial. A null attribute map marks nothing.
 */
package mirira;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

class NodeEdgeFilter extends AbstractFilter
{
  private final Attributes node2IsPartial;

  private final Attributes edge2IsPartial;

  private final Delegate delegate;

  NodeEdgeFilter(Delegate delegate, Attributes node2IsPartial,
      Attributes edge2IsPartial)
  {
    this.delegate = delegate;
    this.node2IsPartial = node2IsPartial;
    this.edge2IsPartial = edge2IsPartial;
  }

  public boolean getBool(Object key)
  {
    Arc arc = (Arc) key;
    boolean n1p = node2IsPartial != null
        && (node2IsPartial.getBool(arc.getSource()) || node2IsPartial
            .getBool(arc.getTarget()));

    // An arc whose source is marked partial yields false even when the arc itself is unmarked.
    return !(n1p || edge2IsPartial != null && edge2IsPartial.getBool(arc));
  }
}
