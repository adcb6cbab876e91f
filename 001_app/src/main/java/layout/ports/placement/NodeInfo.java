/*
 * Holds per-node layout data: a port side (NONE when null), a Spacing context, a lazily created
 * arc list, and a cache of four side profiles built from a NodeLayout's width and height. addEdge
 * creates the arc list on first use and returns the new slot, which removeEdge takes back.
 * edgeCount and getSlot report an empty node as 0 and null. getKind always returns 0.
 */
package layout.ports.placement;

import app.geom.SideProfile;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Slot;
import app.layout2.NodeLayout;
import app.layout2.Spacing;

/**
 * Holds runtime data.
 */
class NodeInfo extends AbstractLayoutNode implements NodeView {
  SideProfile[] portPoints;
  EdgeList edges;
  final EdgeKind side;
  Spacing context;

  NodeInfo(LayoutPool g, Layer l, EdgeKind side, Spacing context) {
    super(g, l);
    this.side = side == null ? EdgeKind.NONE : side;
    this.context = context;
  }

  public EdgeKind getPortKind() {
    return side;
  }

  public byte getKind() {
    return 0;
  }

  public Slot getSlot() {
    return edges != null ? edges.head() : null;
  }

  public Slot addEdge(Arc e) {
    if (edges == null) {
      edges = new EdgeList();
    }
    return edges.append(e);
  }

  /**
   * This requires an earlier addEdge, since edges stays null until then.
   */
  public void removeEdge(Slot s) {
    edges.remove(s);
  }

  public int edgeCount() {
    return edges != null ? edges.size() : 0;
  }

  /**
   * side must be 0 to 3, since the cache holds four entries. Each segment is built once and
   * cached, so later calls ignore d. For a 40 by 20 layout, side 1 becomes SideProfile(0, 20, 40).
   */
  public SideProfile createSegment(int side, NodeLayout d) {
    if (portPoints == null) {
      portPoints = new SideProfile[4];
    }
    if (portPoints[side] == null) {
      switch (side) {
        case 0:
          // Sides 0 and 2 span the width, and sides 1 and 3 span the height. The third argument is
          // 0 for sides 0 and 3, the width for side 1 and the height for side 2.
          portPoints[side] = new SideProfile(0, d.getWidth(), 0);
          break;
        case 1:
          portPoints[side] = new SideProfile(0, d.getHeight(), d.getWidth());
          break;
        case 2:
          portPoints[side] = new SideProfile(0, d.getWidth(), d.getHeight());
          break;
        case 3:
          portPoints[side] = new SideProfile(0, d.getHeight(), 0);
          break;
      }
    }
    return portPoints[side];
  }

  public SideProfile getSegment(int side) {
    // Returns only a cached profile, giving null before any createSegment call or for a side not
    // yet built.
    return portPoints == null ? null : portPoints[side];
  }

  public Spacing getContext() {
    return context;
  }

  public void setContext(Spacing context) {
    this.context = context;
  }
}
