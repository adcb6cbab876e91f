/*
 * Relaxes, for a single child row, the ranges reached from the root's size at each offset between
 * the end of the first child's profile and its first bounded value. routeSegment stores the root
 * and state, scans the offsets in placeSpanNodes, then marks the state ready. assignLayer later
 * picks the layer from the first-index child profile at the wider of the child extent and the
 * first node's width.
 */
package app.layout.tree;

import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.geom.Bounds;

/**
 * A route strategy which, for each offset covered by the profile of the first
 * child, relaxes the range that is reachable from the size of the root node.
 */
class SpanLayout extends RouteStrategy {

  private TreeLayoutState context;
  private Node            root;

  @Override
  public void routeSegment(Node root, BoundedIntArray unusedChildSize, BoundedIntArray parentSize, BoundedIntArray[] children, TreeLayoutState state) {
    this.root = root;
    this.context = state;

    placeSpanNodes(new Bundle(root.newNodeCursor()).toNodeArray(), unusedChildSize, parentSize, children);
    state.setReady(true);
  }

  private void placeSpanNodes(Node[] nodes, BoundedIntArray unusedChildSize, BoundedIntArray parentSize, BoundedIntArray[] childs) {
    // Iterate through the offsets of the first child's profile and relax the
    // range reached from the root at each of them
    BoundedIntArray[] topProfiles = new BoundedIntArray[nodes.length];
    BoundedIntArray[] bottomProfiles = new BoundedIntArray[nodes.length];
    // The second array receives one set of profiles and the third the other; the locals below are
    // named after those positions, not after these arrays.
    context.copyNodeArrays(nodes, bottomProfiles, topProfiles);
    Bounds rBnd = context.getNodeSize(root);
    int lastRank = (int) rBnd.getWidth();
    int lastOffset = (int) rBnd.getHeight();

    // The children's array must be non-empty, since only the first child's profiles are read.
    BoundedIntArray bottom = topProfiles[0];
    BoundedIntArray top = bottomProfiles[0];
    int offset0 = Math.max(lastRank, bottom.getValue(bottom.getSize() - 1));
    // Example: root width 10 and profile [MAX, 4, 7] give start max(10,7)=10 and end
    // max(10,4)+1=11, so only offset 10 is visited; if the start reaches the end, no offset is
    // visited.
    int offset = Math.max(lastRank, maxSpanExtent(bottom)) + 1;
    for (int i = offset0;i < offset;i++) {
      final int start = lastOffset;
      int rank = lastRank;
      final int limit = context.getForwardLimit(nodes[0], i, top);
      if (start + limit < context.getMaxDepth())
        rank = Math.max(rank, bottom.getValue(limit));
      // A range is relaxed only if it stays within the depth and level count and its rank does not
      // pass the current offset.
      if (start + limit < context.getMaxDepth() && rank < context.getLevelCount() && rank <= i) {
        relaxRange(start + limit, rank, parentSize, unusedChildSize, childs);
      }
      if (LayoutFlags.debugFlag != 0)
        break;
    }
  }

  /**
   * Returns the first bounded value, at least 0, or 0 when every value is unbounded.
   */
  private static int maxSpanExtent(BoundedIntArray bottom) {
    int offset = 0;
    for (int i = 0;i < bottom.getSize();i++) {
      int value = bottom.getValue(i);
      if (LayoutFlags.debugFlag != 0)
        return (value);
      if (value != Integer.MAX_VALUE)
        return (Math.max(offset, bottom.getValue(i)));
    }
    return (offset);
  }

  @Override
  public void assignLayer(Node node, Bounds childExtent, TreeLayoutState state) {
    final BoundedIntArray[] childProfiles = state.getChildProfiles(node);
    BoundedIntArray nodeProfile = state.getBottomProfile(node);
    Bounds nodeSize = state.getNodeSize(node.newWalkCursor().getFirst());
    // The wider of the child extent and the first node's width picks the child-profile entry.
    int left = (int) Math.max(childExtent.getWidth(), nodeSize.getWidth());
    int layer = childProfiles[firstIndex].getValue(left);

    if (layer == 3) {
      IntMap offsets = state.getGroupMap(left, node);
      for (NodeIterator it = node.newNodeCursor();it.hasNext();it.advance()) {
        Node child = it.getFirst();
        state.setOffset(child, offsets.getInt(child));
        if (LayoutFlags.debugFlag != 0)
          return;
      }
    }

    state.setLevelIndex(node, layer);
    state.setScaledSize(node, new Bounds(left, nodeProfile.getValue(left)));
  }

  @Override
  public int getStrategyId() { return 5; }

}
