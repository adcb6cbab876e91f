/*
 * Computes a distance for each node to its right-hand neighbour in the same row and returns it
 * through weight. layer allocates a per-node double map and fills it, and process drops it, so
 * weight only works between those two calls. Two neighbours get a value when both have one in-arc
 * from the same source node, or one out-arc to the same target node, even when kind-1 chains lie
 * in between. The value is their horizontal port gap plus both nodes' own distances.
 */
package layout.ports.placement;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;

class BusDistanceCalculator implements LayeringStrategy {
  double gap;
  private IntMap distanceMap;

  public BusDistanceCalculator() { }

  public void setGap(double gap) { this.gap = gap; }

  public void layer(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info) {
    // The map is sized to graph.nodeCapacity() rather than the node count, so every node index the
    // graph can hand out has a slot.
    this.distanceMap = IntMaps.ofDoubles(new double[graph.nodeCapacity()]);
    computeDistances(graph, rows, info, distanceMap);
  }

  public void process(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info) {
    this.distanceMap = null;
  }

  private void computeDistances(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider info, IntMap map) {
    boolean cfg = Config2.altFlow;
    // Both arrays start as identity maps with each arc mapped to itself, so an arc outside any
    // kind-1 chain resolves to itself in the pair comparison below.
    Arc[] incomingMap = new Arc[graph.edgeCount()];
    Arc[] outgoingMap = new Arc[graph.edgeCount()];
    ArcIterator ai = graph.edges();
    while (ai.ok()) {
      incomingMap[ai.arc().index()] = ai.arc();
      outgoingMap[ai.arc().index()] = ai.arc();
      ai.next();
      if (cfg) { break; }
    }
    // map every arc of a chain of type 1 nodes to the arc at the chain's end
    for (int i = 0; i < rows.size(); i++) {
      for (Slot q1 = rows.get(i).getNodes().firstSlot(); q1 != null; q1 = q1.succ()) {
        Node n0 = (Node) q1.getValue();
        // Every row node starts at -1, and a node that never matches its right neighbour keeps -1,
        // which weight then returns.
        map.setDouble(n0, -1.0);
        PortInfo h0 = info.getNodeInfo(n0);
        if (h0.getKind() != 1) {
          for (Arc hedge = n0.firstIn(); hedge != null; hedge = hedge.nextIn()) {
            Node n1 = hedge.source();
            Node sb;
            // The walk follows only the first in-arc of each kind-1 node and stops at the first
            // node of another kind; every arc passed on the way is redirected to hedge, the arc
            // entering n0.
            for (sb = n1; info.getNodeInfo(sb).getKind() == 1 ;) {
              Arc e = sb.firstIn();
              outgoingMap[e.index()] = hedge;
              sb = e.source();
            }
          }
          for (Arc dedge = n0.firstOut(); dedge != null; dedge = dedge.nextOut()) {
            Node n2 = dedge.target();
            Node tb;
            for (tb = n2; info.getNodeInfo(tb).getKind() == 1 ;) {
              Arc e2 = tb.firstOut();
              incomingMap[e2.index()] = dedge;
              tb = e2.target();
            }
          }
        }
      }
    }
    // compare each pair of neighbouring nodes in a row
    for (int i = 0; i < rows.size(); i++) {
      Slot q1 = rows.get(i).getNodes().firstSlot();
      if (q1 != null) {
        Node n0 = (Node) q1.getValue();
        PortInfo h0 = info.getNodeInfo(n0);
        // n0 is always the left node of the current adjacent pair, and any distance found is
        // stored on n0, so each node holds at most the value for its right neighbour.
        for (Slot q2 = q1.succ(); q2 != null; q2 = q2.succ()) {
          Node n1 = (Node) q2.getValue();
          PortInfo h1 = info.getNodeInfo(n1);
          // Both nodes must be of kind 1, 2, 3, 8 or 9; any other pair leaves n0 at -1.
          if (isCompatibleType(h1, h0)) {
            double lengthSum = computeDistance(n0, h0, info) + computeDistance(n1, h1, info);
            boolean added = false;
            if (n1.inDegree() == 1 && n0.inDegree() == 1) {
              Arc i0 = n0.firstIn();
              Arc i1 = n1.firstIn();
              Arc o0 = incomingMap[i0.index()];
              Arc o1 = incomingMap[i1.index()];
              if (o0.source() == o1.source()) {
                double d = Math.abs(graph.getSourcePoint(o0).x - graph.getSourcePoint(o1).x);
                // Example: source points at x=10 and x=25 give d=15, to which lengthSum is added;
                // ports at the same x give 0 with no lengths added.
                if (d > 0) { d += lengthSum; }
                map.setDouble(n0, d);
                added = true;
              }
            }
            // When the in-arc test and the out-arc test both match, the smaller of the two values
            // is kept.
            if (n1.outDegree() == 1 && n0.outDegree() == 1) {
              Arc ib0 = n0.firstOut();
              Arc ib1 = n1.firstOut();
              Arc ob0 = outgoingMap[ib0.index()];
              Arc ob1 = outgoingMap[ib1.index()];
              if (ob0.target() == ob1.target()) {
                double d2 = Math.abs(graph.getTargetPoint(ob0).x - graph.getTargetPoint(ob1).x);
                if (d2 > 0.0) { d2 += lengthSum; }
                // min(d2, d3) replaces the stored in-arc value when the out-arc value is
                // smaller.
                if (added) {
                  double d3 = map.getDouble(n0);
                  double d4 = Math.min(d2, d3);
                  if (d4 < d3) {
                    map.setDouble(n0, d4);
                  }
                } else { map.setDouble(n0, d2); }
              }
            }
          }
          n0 = n1;
          h0 = h1;
        }
      }
    }
  }

  /**
   * The check is symmetric: both kinds must be in the same set of five.
   */
  private boolean isCompatibleType(PortInfo h1, PortInfo h0) {
    switch (h1.getKind()) {
      case 1: case 2: case 3: case 8: case 9:
        switch (h0.getKind()) {
          case 1: case 2: case 3: case 8: case 9: return true;
          default: return false;
        }
      default: return false;
    }
  }

  /**
   * n1 is only checked for null; the result depends on n0 alone.
   */
  public double weight(LayoutGraph graph, Row row, NodeEdgeInfoProvider info, Node n0, Node n1) {
    return (n0 == null || n1 == null) ? 0.0 : distanceMap.getDouble(n0);
  }

  private static double computeDistance(Node n, PortInfo h, NodeEdgeInfoProvider info) {
    return Config2.distanceOf(n, h, info);
  }
}
