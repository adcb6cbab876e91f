package familytree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.geom.DoubleInsets;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.LayoutKeys;
import layout.balanced.Flags;
import layout.balanced.HierarchicLayerer;

/**
 * The family tree layouter. The graph holds individuals and family nodes, told apart by the node
 * attribute {@link #DP_KEY_FAMILY_TYPE} ({@link #TYPE_FAMILY} for a family, {@link #TYPE_MALE},
 * {@link #TYPE_FEMALE} or anything else for an individual); the partners of a family have arcs to
 * its family node, the family node has arcs to the children.
 * <p>
 * The partners and their family nodes (all families a person was part of) make a family group:
 * the group stands in one layer, its family nodes between the partners, joined to them by short
 * straight lines; the children sit a layer below, each entered at the top centre. The layout runs
 * twice: the first run places the groups; partners are then swapped where their order goes
 * against their parents' order, and the second run keeps the layers and the order of the first,
 * the arcs into the partners fixed at their tops.
 * <p>
 * Without family nodes the graph gets a plain layered layout.
 */
public class FamilyTreeHost implements CoreLayouter {
  /** the node attribute with each node's kind */
  public static final String DP_KEY_FAMILY_TYPE = "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE";
  public static final String TYPE_FAMILY = "FAMILY";
  public static final String TYPE_MALE = "MALE";
  public static final String TYPE_FEMALE = "FEMALE";

  /** The package's off switch for its walks: never set, the walks go over all elements. */
  static boolean flagValue;

  private final Flags flags;
  private final HierarchicLayerer layered;
  private final TreeCoreLayouter treeCore;
  private double spacingBetweenFamilyMembers = 20;
  private double groupInset = 5;
  private boolean femaleFirst;

  // the state of the running layout
  private boolean familyMode;
  private Bundle nodeBundle = new Bundle();
  private IntMap edgeValues;
  private IntMap insetsMap;

  public FamilyTreeHost() {
    layered = new HierarchicLayerer();
    flags = new Flags(layered);
    treeCore = new TreeCoreLayouter(layered);
    flags.setSequencer(treeCore);
  }

  public HierarchicLayerer getLayeredLayouter() {
    return layered;
  }

  public double getSpacingBetweenFamilyMembers() {
    return spacingBetweenFamilyMembers;
  }

  /**
   * The horizontal distance between neighbours in a family group.
   */
  public void setSpacingBetweenFamilyMembers(double spacing) {
    this.spacingBetweenFamilyMembers = spacing;
  }

  public boolean isFemaleFirst() {
    return femaleFirst;
  }

  /**
   * Whether a woman stands left of her partner (of a family of two partners) in the first run;
   * by default the man does.
   */
  public void setFemaleFirst(boolean femaleFirst) {
    this.femaleFirst = femaleFirst;
  }

  static boolean isFamilyMode(FamilyTreeHost owner) {
    return owner.familyMode;
  }

  /**
   * The family group nodes of the running layout.
   */
  static Bundle getNodeBundle(FamilyTreeHost owner) {
    return owner.nodeBundle;
  }

  /**
   * The target port constraints of the arcs (arc to PortConstraint), bound to the graph while the
   * layout runs.
   */
  static IntMap getEdgeValues(FamilyTreeHost owner) {
    return owner.edgeValues;
  }

  /**
   * The insets of the family group nodes.
   */
  static Attributes getInsetsMap(FamilyTreeHost owner) {
    return owner.insetsMap;
  }

  public boolean canLayout(LayoutGraph graph) {
    return flags.canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    Attributes types = graph.getAttribute(DP_KEY_FAMILY_TYPE);
    flags.setMemberDistance(spacingBetweenFamilyMembers);
    flags.set(Flags.FROM_SCRATCH);
    treeCore.setActive(false);
    nodeBundle = new Bundle();
    familyMode = false;
    final Attributes kinds = types;
    final String first = femaleFirst ? TYPE_FEMALE : TYPE_MALE;
    // the walk through a group starts with a man (a woman with female first) where it can
    flags.setMemberOrder(new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        return (first.equals(kinds.get(o1)) ? 0 : 1) - (first.equals(kinds.get(o2)) ? 0 : 1);
      }
    });
    if (types != null)
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
        if (TYPE_FAMILY.equals(types.get(it.getFirst())))
          familyMode = true;

    // what the layout replaces for its run, put back at the end
    Object[] keys = {LayoutKeys.NODE_ID, LayoutKeys.PARENT_ID, LayoutKeys.GROUP_NODE_KEY, LayoutKeys.INSETS,
        app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, Flags.FAMILY_BALANCE};
    Attributes[] saved = new Attributes[keys.length];
    for (int i = 0; i < keys.length; i++)
      saved[i] = graph.getAttribute(keys[i]);
    Attributes originalGroupDP = saved[2];
    IntMap intermediateGroupMap = copy(graph, saved[2], false);
    IntMap intermediateParentIDMap = copy(graph, saved[1], false);
    IntMap intermediateNodeIDMap = copy(graph, saved[0], false);
    IntMap intermediateInsetsMap = copy(graph, saved[3], false);
    edgeValues = copy(graph, graph.getAttribute(app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY), true);
    insetsMap = IntMaps.newMap();
    List groups = new ArrayList();
    try {
      if (familyMode)
        makeGroups(graph, types, groups);
      graph.setAttribute(app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY, edgeValues);
      NodeBoundsLayouter bounds = new NodeBoundsLayouter(this, flags);
      GroupHidingLayouter hiding = new GroupHidingLayouter(this, bounds, new RouteBuilder(graph), originalGroupDP,
          intermediateGroupMap, intermediateParentIDMap, intermediateNodeIDMap, intermediateInsetsMap);
      new FamilyTreeLayouter(this, hiding, treeCore, bounds).doLayout(graph);
    } finally {
      for (int i = 0; i < groups.size(); i++)
        graph.removeNode((Node) groups.get(i));
      for (int i = 0; i < keys.length; i++) {
        if (saved[i] != null)
          graph.setAttribute(keys[i], saved[i]);
        else
          graph.removeAttribute(keys[i]);
      }
      flags.set(Flags.FROM_SCRATCH);
      treeCore.setActive(false);
      nodeBundle = new Bundle();
      edgeValues = null;
      familyMode = false;
    }
  }

  /**
   * A copy of the attribute map over the graph's nodes (or arcs), empty for none.
   */
  private static IntMap copy(LayoutGraph graph, Attributes data, boolean arcs) {
    IntMap map = IntMaps.newMap();
    if (data == null)
      return map;
    if (arcs) {
      for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next())
        map.set(it.arc(), data.get(it.arc()));
    } else {
      for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
        map.set(it.getFirst(), data.get(it.getFirst()));
    }
    return map;
  }

  /**
   * The family groups: a family node and its partners belong together, and so do all families
   * that share a partner. Each group gets a group node (the graph's grouping keys describe the
   * nesting for the run) and its members the group as their family block.
   */
  private void makeGroups(LayoutGraph graph, Attributes types, List groups) {
    Map parent = new HashMap();
    for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
      Node f = it.getFirst();
      if (!TYPE_FAMILY.equals(types.get(f)))
        continue;
      find(parent, f);
      for (Arc a = f.getFirstIn(); a != null; a = a.getNextIn())
        if (!TYPE_FAMILY.equals(types.get(a.getSource())))
          union(parent, a.getSource(), f);
    }
    Map members = new LinkedHashMap();
    for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
      Node v = it.getFirst();
      if (!parent.containsKey(v))
        continue;
      Object root = find(parent, v);
      List list = (List) members.get(root);
      if (list == null)
        members.put(root, list = new ArrayList());
      list.add(v);
    }
    IntMap ids = IntMaps.newMap();
    IntMap parentIds = IntMaps.newMap();
    IntMap isGroup = IntMaps.newMap();
    IntMap blocks = IntMaps.newMap();
    for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
      ids.set(it.getFirst(), it.getFirst());
    DoubleInsets insets = new DoubleInsets(groupInset, groupInset, groupInset, groupInset);
    for (java.util.Iterator it = members.values().iterator(); it.hasNext(); ) {
      List list = (List) it.next();
      Node group = graph.createNode();
      groups.add(group);
      nodeBundle.add(group);
      ids.set(group, group);
      isGroup.setBool(group, true);
      insetsMap.set(group, insets);
      for (int i = 0; i < list.size(); i++) {
        parentIds.set(list.get(i), group);
        blocks.set(list.get(i), group);
      }
    }
    graph.setAttribute(LayoutKeys.NODE_ID, ids);
    graph.setAttribute(LayoutKeys.PARENT_ID, parentIds);
    graph.setAttribute(LayoutKeys.GROUP_NODE_KEY, isGroup);
    graph.setAttribute(Flags.FAMILY_BALANCE, blocks);
  }

  private static Object find(Map parent, Object v) {
    Object p = parent.get(v);
    if (p == null) {
      parent.put(v, v);
      return v;
    }
    if (p == v)
      return v;
    Object root = find(parent, p);
    parent.put(v, root);
    return root;
  }

  private static void union(Map parent, Object a, Object b) {
    Object ra = find(parent, a), rb = find(parent, b);
    if (ra != rb)
      parent.put(ra, rb);
  }
}
