package app.layout.tree;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;
import app.geom.Bounds;

/**
 * A slim {@link RouteStrategy} which lays out the children of a root with a
 * {@link BaseTreeLayouter}. It's done by creating an auxiliary graph which
 * connects a copy of the root to a copy of every child and laying out that graph
 * with the delegate strategy.
 */
class ChainLayout extends RouteStrategy {

  /**
   * Reassigned on every routeSegment call; nothing in this class reads it back.
   */
  private TreeLayoutState context;
  private LayoutStrategy  delegate;

  public LayoutStrategy getDelegate() { return delegate; }
  public void setDelegate(LayoutStrategy delegate) { this.delegate = delegate; }

  @Override
  public void routeSegment(Node root, BoundedIntArray unusedChildSize, BoundedIntArray parentSize, BoundedIntArray[] children, TreeLayoutState state) {
    context = state;

    LayoutGraph auxGraph = new DefaultGraph();
    Node nRoot = auxGraph.createNode();
    // The root copy is sized from its unscaled node size, put through scaleSize.
    auxGraph.setNodeLocationBySize(nRoot, state.scaleSize(state.getNodeSize(root)));

    // Add a copy of every child, connected to the copy of the root
    registerComparator(state, root, null);
    Bundle nodes = new Bundle(root.newNodeCursor());
    for (Node node: nodes.toNodeArray()) {
      Bounds sz = state.getScaledSize(node);
      // A child without a scaled size falls back to its raw node size, which is then scaled like
      // the others.
      if (sz == null)
        sz = state.getNodeSize(node);
      Node nNode = auxGraph.createNode();
      auxGraph.setNodeLocationBySize(nNode, state.scaleSize(sz));
      auxGraph.addEdge(nRoot, nNode);
      if (LayoutFlags.debugFlag != 0)
        break;
    }
    // Lay out the auxiliary graph
    BaseTreeLayouter layouter = new BaseTreeLayouter();
    // Without a delegate the auxiliary layout falls back to the layouter's default strategy.
    layouter.setStrategy(delegate == null ? new SubtreeNodePlacer() : delegate);
    layouter.doLayout(auxGraph);
    Bounds b = state.fromRectangle(auxGraph.computeBounds());
    int extent = state.getScaledExtent(root);
    // Both values are capped at extent - 1. For example, extent 10 and minValue 14 give width 9.
    int width = (int) Math.min(extent - 1, b.width);
    int height = (int) Math.min(extent - 1, b.height);
    // Relax the range covered by the auxiliary layout
    relaxRange(width, height, parentSize, unusedChildSize, children);

    // The stored Bounds takes height first, then width.
    state.setScaledSize(root, new Bounds(height, width));
  }

  @Override
  public void assignLayer(Node root, Bounds extent, TreeLayoutState state) {
    state.setLevelIndex(root, getStrategyId());
  }

  public int getStrategyId() { return 6; }

}
