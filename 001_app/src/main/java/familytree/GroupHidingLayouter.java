package familytree;

import app.config.RouteBuilder;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.LayoutKeys;

/**
 * Delegate layouter class that runs the core layouter while the group nodes are hidden.
 */
class GroupHidingLayouter extends DelegatingLayouter {
  private final RouteBuilder groupHider;
  private final Attributes originalGroupDP;
  private final IntMap intermediateGroupMap;
  private final IntMap intermediateParentIDMap;
  private final IntMap intermediateNodeIDMap;
  private final IntMap intermediateInsetsMap;
  private final FamilyTreeHost owner1;

  GroupHidingLayouter(FamilyTreeHost owner1, CoreLayouter coreLayouter,
                      RouteBuilder groupHider, Attributes originalGroupDP, IntMap intermediateGroupMap,
                      IntMap intermediateParentIDMap, IntMap intermediateNodeIDMap, IntMap intermediateInsetsMap)
  {
    super(coreLayouter);
    this.owner1 = owner1;
    this.groupHider = groupHider;
    this.originalGroupDP = originalGroupDP;
    this.intermediateGroupMap = intermediateGroupMap;
    this.intermediateParentIDMap = intermediateParentIDMap;
    this.intermediateNodeIDMap = intermediateNodeIDMap;
    this.intermediateInsetsMap = intermediateInsetsMap;
  }

  /**
   * Accepts every graph; whether the core layouter can handle it is not checked.
   */
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    // The hider's node list is copied before reduceGraph so that the same nodes can be passed to
    // deleteNodeList after the layout.
    Bundle hiddenNodes = new Bundle(groupHider.nodeIterator());
    groupHider.reduceGraph();
    // The intermediate grouping maps are installed only when original group data exists. All four
    // keys are removed after the layout either way, so any earlier values under them are gone too.
    if (originalGroupDP != null) {
      graph.setAttribute(LayoutKeys.GROUP, intermediateGroupMap);
      graph.setAttribute(LayoutKeys.PARENT_ID, intermediateParentIDMap);
      graph.setAttribute(LayoutKeys.NODE_ID, intermediateNodeIDMap);
      graph.setAttribute(LayoutKeys.INSETS, intermediateInsetsMap);
    }
    layoutCore(graph);
    groupHider.deleteNodeList(hiddenNodes);
    graph.removeAttribute(LayoutKeys.GROUP);
    graph.removeAttribute(LayoutKeys.PARENT_ID);
    graph.removeAttribute(LayoutKeys.NODE_ID);
    graph.removeAttribute(LayoutKeys.INSETS);
  }
}
