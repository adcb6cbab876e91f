/*
 * Lays out a root's children by level, moving the in-edges of every child not flagged in the
 * graph's mark attribute onto a temporary 1×1 node hung below the root. The profiles of that
 * temporary node's first child then decide which level ranges are relaxed, in placeLevel. The
 * edges are always moved back and the temporary node removed in finishLevel, so the graph leaves
 * routeSegment in its original shape. currentNode, levelMap, context and firstNode are shared
 * fields set per call, so one instance must not serve two layouts at once.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.NodeLayout;
import app.geom.Bounds;

/**
 * Route strategy which moves the in-edges of the children, that are not flagged
 * in the level map, to a temporary node below the current node, relaxes the
 * level ranges found from that temporary node and restores the edges
 * afterwards.
 */
class LevelLayout extends RouteStrategy {

  /**
   * Graph access and profiles of the current layout, set at the start of each routeSegment call.
   */
  private TreeLayoutState context;
  /**
   * Per-node flags; a child whose flag is true keeps its edge from the root.
   */
  private Attributes levelMap;
  private Node currentNode;
  /**
   * Temporary node created by collectLevel; it only exists between collectLevel and finishLevel.
   */
  private Node firstNode;

  /**
   * Returns false without touching the graph when there is no mark attribute; otherwise the
   * temporary node is created and linked even if no edge is moved.
   */
  @SuppressWarnings("unchecked")
  private boolean collectLevel(NodeIterator it) {
    NodeList vNodes = new NodeList();
    if (levelMap == null)
      return (false);
    for (;it.hasNext();it.advance()) {
      Node nNode = it.getFirst();
      // Nodes flagged in the level map keep their edges
      if (!levelMap.getBool(nNode))
        vNodes.add(nNode.findInEdge(currentNode));
      if (LayoutFlags.debugFlag != 0)
          break;
    }

    Arc[] list = vNodes.toElementArray();

    // The temporary node gets size 1×1 at the origin so it barely adds to the profiles.
    firstNode = context.getGraph().createNode();

    NodeLayout firstNodeBox = context.getGraph().getNodeBox(firstNode);
    firstNodeBox.setSize(1, 1);
    firstNodeBox.setLocation(0,0);
    int index = 0;
    for (;index < list.length;index++) {
      // Keeps each edge's target but makes firstNode its source, so those children hang below
      // firstNode.
      context.getGraph().changeEdge(list[index], firstNode, list[index].getTarget());
      if (LayoutFlags.debugFlag != 0)
          return (true);
    }

    // Links the root to firstNode so the moved children stay reachable from the root.
    context.getGraph().addEdge(currentNode, firstNode);
    return (true);
  }

  @Override
  public void routeSegment(Node root, BoundedIntArray unusedChildSize, BoundedIntArray parentSize, BoundedIntArray[] children, TreeLayoutState state) {
    this.currentNode = root;
    this.context = state;
    this.levelMap = state.getGraph().getAttributes(ListNode.MARK_KEY);
    // With no mark attribute nothing was created, so finishLevel is skipped as well.
    if (!collectLevel(root.newNodeCursor()))
      return;

    // Sized by the root's out-degree after the edges were moved; firstNode may be among these
    // nodes and is skipped in placeLevel.
    Node[] vNodes = new Node[root.getOutDegree()];
    NodeIterator it = root.newNodeCursor();
    int index = 0;
    collect: {
      for (;it.hasNext();) {
        vNodes[index++] = it.getFirst();
        it.advance();
        if (LayoutFlags.debugFlag != 0)
            break collect;
      }
      placeLevel(vNodes, unusedChildSize, parentSize, children);
    }

    finishLevel();
  }

  private void placeLevel(Node[] vNodes, BoundedIntArray unusedChildSize, BoundedIntArray parentSize, BoundedIntArray[] children) {
    int minLayer = minLevel();
    Bounds nws = context.getNodeSize(currentNode);

    // Walks the levels from the smallest top-profile value of firstNode's first child up to the
    // level count.
    int i = minLayer;
    for (;i < context.getLevelCount();i++) {
      int offset = levelOffset(i);
      level:
      if (offset <= context.getMaxDepth()) {
        // An offset of 0 is replaced by the root's height.
        if (offset == 0)
          offset = (int) nws.getHeight();
        int levelOffset = levelExtent(offset);
        if (levelOffset < context.getMaxDepth()) {
          int q = 0;
          for (;q < vNodes.length;q++) {
            Node n = vNodes[q];
            if (LayoutFlags.debugFlag != 0)
                break level;
            if (n != firstNode) {
              BoundedIntArray top = context.getTopProfile(n);
              // The offset accumulates across children: starting at 3 with forward limits 2 and 4
              // it becomes 5, then 9.
              offset += context.getForwardLimit(n, i, null);
              if (offset < context.getLevelCount())
                levelOffset = (int) Math.max(levelOffset, top.getValue(offset) + nws.getWidth());
            }
            if (LayoutFlags.debugFlag != 0)
                break;
          }
          // The range is relaxed only when both values are still inside the level count and the
          // maximum depth.
          if (offset < context.getLevelCount() && levelOffset < context.getMaxDepth())
            relaxRange(offset, levelOffset, parentSize, unusedChildSize, children);
        }
      }
      if (LayoutFlags.debugFlag != 0)
          break;
    }
  }

  @Override
  public void assignLayer(Node node, Bounds childExtent, TreeLayoutState state) {
    // Chains three profile lookups: the bottom profile at the child width gives ex, the top
    // profile at ex gives ey, and the firstIndex child profile at ey gives the layer.
    BoundedIntArray startX = state.getBottomProfile(node);
    BoundedIntArray endX = state.getTopProfile(node);
    int ex = startX.getValue((int) childExtent.getWidth());
    int ey = endX.getValue(ex);
    final BoundedIntArray[] childProfiles = state.getChildProfiles(node);
    int layer = childProfiles[firstIndex].getValue(ey);
    state.setLevelIndex(node, layer);
    state.setScaledSize(node, new Bounds(ey, ex));
    // For layer 3 every child receives its offset from the group map for ey.
    if (layer == 3) {
      IntMap offsets = state.getGroupMap(ey, node);
      for (NodeIterator it = node.newNodeCursor();it.hasNext();it.advance()) {
        Node child = it.getFirst();
        state.setOffset(child, offsets.getInt(child));
        if (LayoutFlags.debugFlag != 0)
            break;
      }
    }
  }

  @Override
  public int getStrategyId() { return 4; }

  /**
   * @param level the level index
   * @return the bottom profile value of the temporary node's first child at the
   *         given level, the maximum depth if that value is unbounded, or 0 if
   *         the temporary node has no child.
   */
  private int levelOffset(int level) {
    // The bottom profile of firstNode's first child at this level; an unbounded value is clamped
    // to the maximum depth.
    int firstLev = 0;
    if (firstNode.newNodeCursor().hasNext()) {
        Node child = firstNode.newNodeCursor().getFirst();
        firstLev = context.getBottomProfile(child).getValue(level);
    }
    if (firstLev == Integer.MAX_VALUE)
      return (context.getMaxDepth());
    return (firstLev);
  }

  /**
   * Reconnects the edges of the temporary node to the current node and removes
   * the temporary node.
   */
  private void finishLevel() {
    // Nothing to restore when no temporary node was created.
    if (firstNode == null)
      return;
    for (ArcIterator it = firstNode.newReverseCursor();it.hasNext();) {
      Arc edge = it.getNode();
      if (LayoutFlags.debugFlag != 0)
          break;
      // Edges are moved back before firstNode is removed, so removing it cannot drop them.
      context.getGraph().changeEdge(edge, currentNode, edge.getTarget());
      it.advance();
    }
    Arc removedEdge = currentNode.findEdge(firstNode);
    context.getGraph().removeEdge(removedEdge);
    context.getGraph().removeNode(firstNode);
  }

  /**
   * Returns MAX_VALUE if the first child's profile is empty, and 0 if firstNode has no child.
   */
  private int minLevel() {
    int mi = Integer.MAX_VALUE;
    if (firstNode.newNodeCursor().hasNext()) {
        Node child = firstNode.newNodeCursor().getFirst();
        BoundedIntArray topProfile = context.getTopProfile(child);
        for (int i = 0;i < topProfile.getSize();i++) {
            int min = Math.min(mi, topProfile.getValue(i));
            if (LayoutFlags.debugFlag != 0)
                return (min);
            mi = min;
        }
        return (mi);
    }
    return (0);
  }

  /**
   * The first child's top profile at the given index, or 0 without a child.
   */
  private int levelExtent(int level) {
    if (firstNode.newNodeCursor().hasNext()) {
        Node child = firstNode.newNodeCursor().getFirst();
        int levelOffset = context.getTopProfile(child).getValue(level);
        if (LayoutFlags.debugFlag == 0)
            return (levelOffset);
    }
    return (0);
  }

  public void setNode(Node n) { this.currentNode = n; }
  public void setMap(Attributes levelMap) { this.levelMap = levelMap; }

}
