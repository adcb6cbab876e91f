/*
 * Handles pairs of edge wrappers reported by a sweep. It marks routed edges that are not fixed for
 * rerouting and advances the PackedScore cursor kept per edge. All four maps and the list are
 * shared with the caller. Each add to rerouteEdges is guarded by a false edge2Reroute flag and
 * followed by setting it, so this class lists an edge at most once.
 */
package app.graph.route;

import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.CapacityMap;
import app.graph.NodeList;

class RerouteEdgeFinder implements PairListener {
  private final AbstractLabeling owner;
  private final CapacityMap edge2IsRouted;
  private final CapacityMap edge2Reroute;
  private final NodeList rerouteEdges;
  private final CapacityMap edge2RerouteWeight;

  RerouteEdgeFinder(
      AbstractLabeling owner,
      CapacityMap edge2IsRouted,
      CapacityMap edge2Reroute,
      NodeList rerouteEdges,
      CapacityMap edge2RerouteWeight) {
    this.owner = owner;
    this.edge2IsRouted = edge2IsRouted;
    this.edge2Reroute = edge2Reroute;
    this.rerouteEdges = rerouteEdges;
    this.edge2RerouteWeight = edge2RerouteWeight;
  }

  public void accept(Object arg1, Object arg2) {
    final EdgeWrapper ew1 = (EdgeWrapper) arg1;
    final EdgeWrapper ew2 = (EdgeWrapper) arg2;

    // segments with a common end that touch the slightly enlarged bounds of each other: mark one edge for rerouting
    if (!AbstractLabeling.shareRoute(owner, ew1, ew2)) {
      // Only segments of different routes that share a source or a target are checked for
      // touching.
      if (AbstractLabeling.getSource(EdgeWrapper.segmentOf(ew1)) == AbstractLabeling.getSource(EdgeWrapper.segmentOf(ew2))
          || AbstractLabeling.getTarget(EdgeWrapper.segmentOf(ew1)) == AbstractLabeling.getTarget(EdgeWrapper.segmentOf(ew2))) {
        final Rect bounds1 = EdgeWrapper.segmentOf(ew1).getBounds();
        // Padding of 1e-6 on each side lets segments that only meet at an end or along a border
        // count as touching.
        final Rect bounds = new Rect(
            bounds1.getX()-1e-6, bounds1.getY()-1e-6, bounds1.getWidth()+2e-6,
            bounds1.getHeight()+2e-6);

        if (EdgeWrapper.segmentOf(ew2).intersects(bounds)) {
          // ew1's edge is preferred, and ew2's edge is tried only when ew1's is unrouted or fixed.
          // Nothing is marked if either edge is already marked, so one touching pair causes at
          // most one reroute.
          if (edge2IsRouted.getBool(EdgeWrapper.edgeOf(ew1)) && !AbstractLabeling.isFixed(owner, EdgeWrapper.edgeOf(ew1))) {
            if (!edge2Reroute.getBool(EdgeWrapper.edgeOf(ew1)) && !edge2Reroute.getBool(EdgeWrapper.edgeOf(ew2))) {
              // the edges are not marked to be re-routed yet
              rerouteEdges.add(EdgeWrapper.edgeOf(ew1));
              edge2Reroute.set(EdgeWrapper.edgeOf(ew1), true);
            }
          } else if (edge2IsRouted.getBool(EdgeWrapper.edgeOf(ew2)) && !AbstractLabeling.isFixed(owner, EdgeWrapper.edgeOf(ew2))) {
            if (!edge2Reroute.getBool(EdgeWrapper.edgeOf(ew1)) && !edge2Reroute.getBool(EdgeWrapper.edgeOf(ew2))) {
              // the edges are not marked to be re-routed yet
              rerouteEdges.add(EdgeWrapper.edgeOf(ew2));
              edge2Reroute.set(EdgeWrapper.edgeOf(ew2), true);
            }
          }
        }
      }
    }

    // A real crossing is tested on its own, so a pair marked above can also be scored here.
    if (SweepInput.intersect(
            EdgeWrapper.segmentOf(ew1), EdgeWrapper.segmentOf(ew2))
        != null) {

      // A crossing inside one route advances only ew1's score and marks only ew1's edge. The
      // return skips the second score.
      if (AbstractLabeling.shareRoute(owner, ew1, ew2)) {
        final PackedScore weight1 = (PackedScore) edge2RerouteWeight.get(EdgeWrapper.edgeOf(ew1));
        PackedScore.nextCursor(weight1);

        if (edge2IsRouted.getBool(EdgeWrapper.edgeOf(ew1)) && !AbstractLabeling.isFixed(owner, EdgeWrapper.edgeOf(ew1))) {
          if (!edge2Reroute.getBool(EdgeWrapper.edgeOf(ew1))) {
            rerouteEdges.add(EdgeWrapper.edgeOf(ew1));
            edge2Reroute.set(EdgeWrapper.edgeOf(ew1), true);
          }
        }

        // we're done here
        return;
      }

      // A crossing between different routes advances both scores but marks neither edge.
      final PackedScore weight1 = (PackedScore) edge2RerouteWeight.get(EdgeWrapper.edgeOf(ew1));
      PackedScore.nextCursor(weight1);

      final PackedScore weight2 = (PackedScore) edge2RerouteWeight.get(EdgeWrapper.edgeOf(ew2));
      PackedScore.nextCursor(weight2);
    }
  }
}
