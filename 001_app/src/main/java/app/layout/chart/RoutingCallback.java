package app.layout.chart;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.route.AbstractLabeling;
import app.graph.route.NodeBox;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * The routing step of a {@link CurveEdgeRouter}: the edges of the router's scope get new routes
 * around the nodes from the edge router, in its curved style (corners rounded). Each edge is
 * routed with its descriptor under {@link CurveEdgeRouter#curveLayoutDescriptorKey}, else the
 * router's default one; the edges of <code>SCOPE_EDGES</code> are those the router's data provider
 * key marks, those of <code>SCOPE_NODES</code> the ones at nodes its default data provider key marks.
 */
class RoutingCallback implements CoreLayouter {
  private final CurveEdgeRouter owner;

  RoutingCallback(CurveEdgeRouter owner, LayoutGraph graph) {
    this.owner = owner;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    byte scope = CurveEdgeRouter.readScope(owner);
    AbstractLabeling router = new AbstractLabeling();
    router.setScope(scope);
    router.registerKey(scope == CurveEdgeRouter.SCOPE_NODES ? owner.getDefaultDataProviderKey() : owner.getDataProviderKey());

    Attributes given = graph.getAttribute(CurveEdgeRouter.curveLayoutDescriptorKey);
    CapacityMap curved = graph.newCapacityMap();
    for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
      NodeBox d = given == null ? null : (NodeBox) given.get(it.arc());
      d = (d == null ? owner.getDefaultCurveEdgeLayoutDescriptor() : d).copy();
      d.setRoutingStyle(NodeBox.CURVED);
      curved.set(it.arc(), d);
    }
    Attributes before = graph.getAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
    graph.setAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY, curved);
    router.doLayout(graph);
    graph.removeAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
    if (before != null)
      graph.setAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY, before);
    graph.disposeCapacityMap(curved);
  }
}
