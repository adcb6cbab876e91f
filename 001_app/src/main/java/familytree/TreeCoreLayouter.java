package familytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import layout.balanced.Assigner;
import layout.balanced.HierarchicLayerer;

/**
 * The sequencer of the family tree's layered layouter. Inactive, it leaves the order to the
 * layered layouter's own crossing reduction; active (the second run, after the first has placed
 * and mirrored the families), it orders each layer by the nodes' current x, so that the drawing
 * keeps the order of the first run. The chains of dummy nodes the layered layouter puts on long
 * arcs have no place yet: each takes the x on the straight line between the chain's ends. Nodes
 * at the same x keep the order of the crossing reduction.
 */
class TreeCoreLayouter implements Assigner {
  private final HierarchicLayerer fallback;
  private boolean active;

  TreeCoreLayouter(HierarchicLayerer fallback) {
    this.fallback = fallback;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Bundle[] assignBounds(LayoutGraph graph, IntMap layers, int count) {
    Bundle[] rows = fallback.assignBounds(graph, layers, count);
    if (!active)
      return rows;
    IntMap primary = graph.newIntMap();
    IntMap secondary = graph.newIntMap();
    for (int l = 0; l < rows.length; l++) {
      int i = 0;
      for (NodeIterator it = rows[l].newCursor(); it.hasCurrent(); it.next(), i++) {
        primary.setInt(it.getFirst(), i);
        secondary.setInt(it.getFirst(), it.getFirst().getIndex());
      }
    }
    for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
      if (isDummy(graph, it.getFirst()))
        placeOnChain(graph, it.getFirst(), layers);
    final Comparator byX = new PositionComparator(this, graph);
    final Comparator byOrder = new NodeOrderComparator(this, primary, secondary);
    Comparator c = new Comparator() {
      public int compare(Object o1, Object o2) {
        int r = byX.compare(o1, o2);
        return r != 0 ? r : byOrder.compare(o1, o2);
      }
    };
    Bundle[] result = new Bundle[rows.length];
    for (int l = 0; l < rows.length; l++) {
      List list = new ArrayList();
      for (NodeIterator it = rows[l].newCursor(); it.hasCurrent(); it.next())
        list.add(it.getFirst());
      Collections.sort(list, c);
      result[l] = new Bundle(list.iterator());
    }
    graph.disposeIntMap(primary);
    graph.disposeIntMap(secondary);
    return result;
  }

  /**
   * A node of a chain the layered layouter made for a long arc: no size, one arc in, one out.
   */
  private static boolean isDummy(LayoutGraph graph, Node v) {
    return graph.getNodeWidth(v) == 0 && graph.getNodeHeight(v) == 0 && v.getInDegree() == 1 && v.getOutDegree() == 1;
  }

  private static void placeOnChain(LayoutGraph graph, Node v, IntMap layers) {
    Node top = v;
    while (isDummy(graph, top))
      top = top.getFirstIn().getSource();
    Node bottom = v;
    while (isDummy(graph, bottom))
      bottom = bottom.getFirstOut().getTarget();
    int lt = layers.getInt(top), lb = layers.getInt(bottom), lv = layers.getInt(v);
    double t = lb == lt ? 0.5 : (double) (lv - lt) / (lb - lt);
    double x = graph.getCenterX(top) + t * (graph.getCenterX(bottom) - graph.getCenterX(top));
    graph.setNodeCenterXY(v, x, graph.getCenterY(v));
  }
}
