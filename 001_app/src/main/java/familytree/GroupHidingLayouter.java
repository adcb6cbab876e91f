package familytree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.RouteBuilder;
import app.geom.DoubleInsets;
import app.graph.Node;
import app.graph.NodeIterator;
import layout.balanced.Flags;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.LayoutKeys;

/**
 * Delegate layouter class that runs the core layouter while the family group nodes are hidden.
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

  /**
   * Hides the family group nodes, puts the original grouping in place of the family grouping (or
   * none, without original group data), runs the core layouter, then shows the group nodes again,
   * each around its members. All four grouping keys are removed after the layout either way, so
   * any earlier values under them are gone too.
   */
  public void doLayout(LayoutGraph graph) {
    Bundle groupNodes = new Bundle(FamilyTreeHost.getNodeBundle(owner1));
    groupHider.reduceNodeList(groupNodes);
    graph.removeAttribute(LayoutKeys.GROUP_NODE_KEY);
    graph.removeAttribute(LayoutKeys.PARENT_ID);
    graph.removeAttribute(LayoutKeys.NODE_ID);
    if (originalGroupDP != null) {
      graph.setAttribute(LayoutKeys.GROUP_NODE_KEY, intermediateGroupMap);
      graph.setAttribute(LayoutKeys.PARENT_ID, intermediateParentIDMap);
      graph.setAttribute(LayoutKeys.NODE_ID, intermediateNodeIDMap);
      graph.setAttribute(LayoutKeys.INSETS, intermediateInsetsMap);
    }
    try {
      layoutCore(graph);
    } finally {
      groupHider.reduceGraph();
      graph.removeAttribute(LayoutKeys.GROUP_NODE_KEY);
      graph.removeAttribute(LayoutKeys.PARENT_ID);
      graph.removeAttribute(LayoutKeys.NODE_ID);
      graph.removeAttribute(LayoutKeys.INSETS);
    }
    fitGroups(graph);
  }

  /**
   * Each family group node around its members (the members of its family block), its insets
   * apart.
   */
  private void fitGroups(LayoutGraph graph) {
    Attributes blocks = graph.getAttribute(Flags.FAMILY_BALANCE);
    Attributes insets = FamilyTreeHost.getInsetsMap(owner1);
    if (blocks == null)
      return;
    Map box = new HashMap();
    for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
      Node v = it.getFirst();
      Node group = (Node) blocks.get(v);
      if (group == null)
        continue;
      double[] b = (double[]) box.get(group);
      if (b == null)
        box.put(group, b = new double[] {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE});
      b[0] = Math.min(b[0], graph.getNodeX(v));
      b[1] = Math.min(b[1], graph.getNodeY(v));
      b[2] = Math.max(b[2], graph.getNodeX(v) + graph.getNodeWidth(v));
      b[3] = Math.max(b[3], graph.getNodeY(v) + graph.getNodeHeight(v));
    }
    for (Iterator it = box.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry) it.next();
      Node group = (Node) e.getKey();
      double[] b = (double[]) e.getValue();
      DoubleInsets in = insets == null ? null : (DoubleInsets) insets.get(group);
      if (in == null)
        in = new DoubleInsets(0, 0, 0, 0);
      graph.getNodeBox(group).setSize(b[2] - b[0] + in.left + in.right, b[3] - b[1] + in.top + in.bottom);
      graph.getNodeBox(group).setLocation(b[0] - in.left, b[1] - in.top);
    }
  }
}
