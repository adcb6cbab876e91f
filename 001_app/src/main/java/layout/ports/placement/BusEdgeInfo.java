/*
 * Describes a bus-routed edge: a port constraint and an edge collection for each bus side, plus
 * the arc it belongs to. The fields keep the unreversed assignment. The getters swap left and
 * right while the inherited reversed flag is set, so callers see the sides relative to the current
 * direction.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;
import java.util.Collection;

class BusEdgeInfo extends ReversibleEdge {
  PortConstraint leftPorts, rightPorts;
  Collection leftEdges, rightEdges;
  Arc busNode;

  BusEdgeInfo(Arc busNode, RoutingSettings routeSettings,
              PortConstraint lp, Collection le, PortConstraint rp, Collection re,
              Object leftPartition, Object rightPartition,
              double srcToBus, double busToTgt, int bendCount) {
    super(routeSettings, srcToBus, leftPartition, rightPartition, busToTgt, bendCount);
    this.busNode = busNode;
    this.leftPorts = lp; this.leftEdges = le;
    this.rightPorts = rp; this.rightEdges = re;
  }

  public Arc getBusNode() { return busNode; }

  public PortConstraint getLeftPorts() { return reversed ? rightPorts : leftPorts; }
  public Collection getLeftEdges() { return reversed ? rightEdges : leftEdges; }
  public PortConstraint getRightPorts() { return reversed ? leftPorts : rightPorts; }
  public Collection getRightEdges() { return reversed ? leftEdges : rightEdges; }

  /**
   * A strong constraint on either side resolves the edge. An active but not strong left constraint
   * passes the check on to the right side. An inactive, non-strong left constraint returns false
   * before the right side is checked. Otherwise the inherited lock decides, e.g. left null and
   * right active but not strong gives isLocked().
   */
  public boolean isResolved() {
    PortConstraint lp = getLeftPorts();
    PortConstraint rp = getRightPorts();
    if (lp != null) {
      if (lp.isStrong()) return true;
      else if (!lp.isActive()) return false;
    }
    if (rp != null) {
      if (rp.isStrong()) return true;
      else if (!rp.isActive()) return false;
    }
    return isLocked();
  }

  /**
   * When Config2.altFlow is false, the requested side is mapped back through the reversed flag, so
   * pc lands in the field the matching getter reads; this same object is returned.
   */
  public EdgeDirection setPort(boolean onLeftBus, PortConstraint pc) {
    boolean cfg = Config2.altFlow;
    if (onLeftBus) {
      if (reversed) {
        rightPorts = pc;
        if (!cfg) { return this; }
      }
      leftPorts = pc;
      if (!cfg) { return this; }
    }
    if (reversed) {
      leftPorts = pc;
      if (!cfg) { return this; }
    }
    rightPorts = pc;
    return this;
  }

  void setLeftEdges(Collection e) { this.leftEdges = e; }
  void setRightEdges(Collection e) { this.rightEdges = e; }
}
