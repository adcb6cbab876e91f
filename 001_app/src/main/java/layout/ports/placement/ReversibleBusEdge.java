/*
 * Reversible edge info that also carries a left and a right group object. Reversing swaps the
 * groups and wraps each one in a Pair tagged with a reversed-group prefix string; reversing back
 * swaps them again and unwraps via Pair.second. setPort leaves this object unchanged and returns a
 * new GroupedBusEdgeInfo with the constraint on the requested side. Routing settings, partitions,
 * distances, bend count and lock state are copied into it.
 */
package layout.ports.placement;

import app.config.Pair;
import app.layout2.PortConstraint;

class ReversibleBusEdge extends ReversibleEdge {
  Object leftGroup, rightGroup;

  ReversibleBusEdge(RoutingSettings routeSettings, Object leftGroup, Object rightGroup,
                    Object leftPartition, Object rightPartition,
                    double srcToBus, double busToTgt, int bendCount) {
    super(routeSettings, srcToBus, leftPartition, rightPartition, busToTgt, bendCount);
    this.leftGroup = leftGroup;
    this.rightGroup = rightGroup;
  }

  public Object getLeftGroup() { return leftGroup; }
  public Object getRightGroup() { return rightGroup; }

  public void setReversed(boolean reversed) {
    // Acting only on a real change keeps repeated setReversed(true) calls from wrapping the groups
    // twice.
    if (this.reversed != reversed) {
      if (this.reversed) {
        Object obj = leftGroup;
        // Unwrapping casts to Pair, so the groups must have been wrapped by an earlier reversal.
        // Example: left A, right B reverses to left Pair(prefix, B), right Pair(prefix, A), and
        // back to left A, right B.
        leftGroup = (rightGroup != null) ? ((Pair)rightGroup).second : null;
        rightGroup = (obj != null) ? ((Pair)obj).second : null;
        if (Config2.altFlow) {
          obj = leftGroup;
          leftGroup = (rightGroup != null) ?
                       Pair.of("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", rightGroup) : null;
          rightGroup = (obj != null) ?
                       Pair.of("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", obj) : null;
        }
      } else {
        Object obj = leftGroup;
        leftGroup = (rightGroup != null) ?
                     Pair.of("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", rightGroup) : null;
        rightGroup = (obj != null) ?
                      Pair.of("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", obj) : null;
      }
    }
    // The inherited flag is updated only after the groups are swapped, since the branch above
    // reads the old state from this.reversed.
    super.setReversed(reversed);
  }

  public EdgeDirection setPort(boolean onLeftBus, PortConstraint pc) {
    GroupedBusEdgeInfo edgeInfo;
    // When reversed, the groups, edge collections and partitions go in swapped and the new info is
    // marked reversed, so its getters swap them back. With onLeftBus, pc fills the right-ports
    // slot.
    if (isReversed()) {
      edgeInfo = new GroupedBusEdgeInfo(getBusNode(),
          getRoutingSettings(), getRightGroup(), getLeftGroup(),
          onLeftBus ? null : pc, getLeftEdges(),
          onLeftBus ? pc : null, getRightEdges(),
          getRightPartition(), getLeftPartition(),
          getSourceDistance(), getTargetDistance(), getBendCount()
      );
      edgeInfo.setReversed(true);
      if (!Config2.altFlow) {
        edgeInfo.setLocked(isLocked());
        return edgeInfo;
      }
    }
    edgeInfo = new GroupedBusEdgeInfo(getBusNode(),
        getRoutingSettings(), getLeftGroup(), getRightGroup(),
        onLeftBus ? pc : null, getLeftEdges(),
        onLeftBus ? null : pc, getRightEdges(),
        getLeftPartition(), getRightPartition(),
        getSourceDistance(), getTargetDistance(), getBendCount()
    );
    edgeInfo.setLocked(isLocked());
    return edgeInfo;
  }
}
