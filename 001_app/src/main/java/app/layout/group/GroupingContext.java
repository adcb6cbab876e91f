/*
 * Coordinates the grouping stages of an organic layout around one run on a LayoutGraph. The
 * constructor builds up to four stages from the graph's mode settings, and all of them share one
 * IntMap, which they fill with root node to TreeLayoutStage entries. apply prepares the graph,
 * which covers the endpoint filter, collapsing and edges with a negative order, registers data
 * mappers with a DataAcceptor and configures the stages in creation order. restore, collectValues
 * and finishAll then walk the stages in reverse, and cleanupState undoes the preparation. The
 * lifecycle methods read LinearLayouter.stopFlag once, and when it is nonzero their loops end
 * after the first element.
 */
package app.layout.group;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.DataAcceptor;
import app.config.IdMapper;
import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import app.layout.grouping.GroupingKeys;
import app.layout2.routing.GroupingTree;
import app.layout.organic.OrganicGraph;

public class GroupingContext {
  /**
   * Holds the map that apply publishes when the graph is collapsed; cleanupState removes it again.
   */
  static final Object NEW_PARENT_ID_KEY = "FilterManager.NEW_PARENT_ID_DPKEY";
  /**
   * Key under which apply publishes the wrapped endpoint filter so that stages can read it in
   * configure; it is removed again at the end of apply.
   */
  static final Object MOVABLE_ELEMENTS_KEY = "FilterManager.MOVABLE_ELEMENTS_DPKEY";
  /** The values that proxy nodes take over from the nodes they stand for (an IntMap). */
  static final Object PROXY_VALUE_KEY = "app.layout.group.GroupingContext.PROXY_VALUE_KEY";
  /** Marks the proxy nodes (a NodeMap). */
  static final Object PROXY_NODE_KEY = "app.layout.group.GroupingContext.PROXY_NODE_KEY";

  /**
   * Created anew by each apply call and committed in cleanupState, so cleanupState needs a prior
   * apply whenever stages exist.
   */
  private DataAcceptor dataAcceptor;

  /**
   * Built once in the constructor; this order fixes the configure order in apply and the reverse
   * order used by the other lifecycle methods.
   */
  private final ArrayList stages;
  /**
   * Edges that apply hid because their order value is negative; cleanupState restores them and
   * clears the list.
   */
  private final NodeList movedEdges;

  /**
   * Shared with every stage, which records root nodes in it; set to null at the end of
   * cleanupState, after which isGroupMember answers false.
   */
  private IntMap groupMap;
  /**
   * Set only when the graph carries a GROUP_KEY attribute at apply time; flushed after the
   * acceptor commit.
   */
  private IdMapper idMapper;

  public GroupingContext(OrganicGraph graph) {
    stages = createStages(graph);
    movedEdges = new NodeList();
  }

  /**
   * Adds ForceBase, BranchLayout, RingLayout and GroupNodeMap in that fixed order, each only when
   * its mode is nonzero. With all four modes zero the list stays empty and every lifecycle method
   * returns at once. Also assigns the groupMap field as a side effect.
   */
  private ArrayList createStages(OrganicGraph graph) {
    ArrayList stages = new ArrayList();
    groupMap = IntMaps.newMap();

    if (graph.getForceMode() != 0) {
      ForceBase forceStage = new ForceBase(graph, groupMap);
      stages.add(forceStage);
    }

    if (graph.getBranchMode() != 0) {
      BranchLayout layout = new BranchLayout(graph, groupMap);
      stages.add(layout);
    }

    if (graph.getRingMode() != 0) {
      RingLayout layout = new RingLayout(graph, groupMap);
      stages.add(layout);
    }

    if (graph.getGroupMode() != 0) {
      GroupNodeMap layout = new GroupNodeMap(graph, groupMap);
      stages.add(layout);
    }

    return stages;
  }

  ArrayList getStages() {
    return stages;
  }

  public boolean hasStages() {
    return !stages.isEmpty();
  }

  public void apply(LayoutGraph g) {
    int stop = LinearLayouter.stopFlag;

    if (!hasStages()) {
      return;
    }

    // this collects all the stateful acceptors ...
    dataAcceptor = new DataAcceptor(g);

    if (g.getAttribute(CoreLayouter.GROUP_KEY) != null) {
      idMapper = new IdMapper(IntMaps.newMap(), g, CoreLayouter.GROUP_KEY);
    }

    // When the filter exists it is wrapped together with excludeStorage and published for the
    // stages, while the raw filter is kept for the collapse step and for the final
    // MovableElementMapper.
    Attributes excludeProvider = g.getAttribute(OrganicGraph.ENDPOINT_FILTER_KEY);
    IntMap excludeStorage = IntMaps.newMap();

    if (excludeProvider != null) {
      DelegatingDataProvider map = new DelegatingDataProvider(excludeProvider, excludeStorage);
      g.setAttribute(MOVABLE_ELEMENTS_KEY, map);
    }

    boolean collapsed;

    // Decides collapsed. Without a filter, empty groups are removed first; with one, every edge
    // whose source or target reads true in the filter gets its path reset. Both routes normally
    // end in GroupingTree.isApplicable.
    collapse: {
      if (excludeProvider == null) {
        LayoutUtil.removeEmptyGroups(g);
      } else {
        // collapse all edges which have at least one excluded endpoint
        for (ArcIterator arcs = g.edgeIterator(); arcs.hasCurrent(); arcs.next()) {
          Arc e = arcs.getNode();

          boolean isExcluded = excludeProvider.getBool(e.getSource());

          // With stop set, the first edge alone decides collapsed (true if its source reads true),
          // and the block is left before that edge's path is reset or isApplicable is consulted.
          if (stop != 0) {
            collapsed = isExcluded;
            break collapse;
          }
          if (isExcluded || excludeProvider.getBool(e.getTarget())) {
            LayoutUtil.resetPath(g, e);
          }
          if (stop != 0) {
            break;
          }
        }
      }
      collapsed = GroupingTree.isApplicable(g);
    }

    if (collapsed) {
      // A fresh map under NEW_PARENT_ID_KEY for the collapsed graph; cleanupState removes the key.
      IntMap collapseMap = IntMaps.newMap();
      g.setAttribute(NEW_PARENT_ID_KEY, collapseMap);

      // This local groupMap holds the graph's GROUP_ID_KEY attribute and shadows the field of the
      // same name.
      Attributes groupMap = g.getAttribute(GroupingKeys.GROUP_ID_KEY);
      dataAcceptor.accept(GroupingKeys.GROUP_ID_KEY, new Layer(this, collapseMap, groupMap));

      Attributes idMap = g.getAttribute(GroupingKeys.ORIGINAL_ID_KEY);
      dataAcceptor.accept(GroupingKeys.ORIGINAL_ID_KEY, new OriginalNodeIdMapper(this, idMap));
    }

    Attributes edgeOrders = g.getAttribute(OrganicGraph.EDGE_ORDER_KEY);
    if (edgeOrders != null) {
      boolean empty;
      CapacityMap problematicEdges = IntMaps.newMapView();

      reorder: {
        for (ArcIterator edges = g.edgeIterator(); edges.hasCurrent(); edges.next()) {
          Arc arc = edges.getNode();

          double orderValue = edgeOrders.getDouble(arc);
          // Sign of the order value: for example -2.5 gives -1, 0 gives 0 and 3 gives 1. Only
          // negative edges are hidden, listed and flagged as problematic.
          int sign = orderValue < 0 ? -1 : orderValue == 0 ? 0 : 1;

          // With stop set, the first edge's sign decides empty, and the block ends before any edge
          // is hidden or the EdgeDirectednessMapper is registered, so a nonzero sign makes empty
          // true.
          if (stop != 0) {
            empty = sign != 0;
            break reorder;
          }

          if (sign < 0) {
            g.hideEdge(arc);
            movedEdges.add(arc);
            problematicEdges.set(arc, true);
          }

          if (stop != 0) {
            break;
          }
        }

        dataAcceptor.accept(OrganicGraph.EDGE_ORDER_KEY, new EdgeDirectednessMapper(this, edgeOrders));

        empty = movedEdges.isEmpty();
      }

      // The edge group mappers are only needed once some edge was moved, and only if a source or
      // target group id map exists; the two mappers receive those maps in swapped order.
      if (!empty) {
        Attributes groupMap = g.getAttribute(LayoutKeys.SOURCE_GROUP_ID_KEY);
        Attributes directionMap = g.getAttribute(LayoutKeys.TARGET_GROUP_ID_KEY);

        if (groupMap != null || directionMap != null) {
          dataAcceptor.accept(LayoutKeys.SOURCE_GROUP_ID_KEY, new EdgeGroupMapper(this, problematicEdges, directionMap, groupMap));
          dataAcceptor.accept(LayoutKeys.TARGET_GROUP_ID_KEY, new EdgeGroupMapper(this, problematicEdges, groupMap, directionMap));
        }
      }
    }

    // Configures the stages in creation order; with stop set, only the first stage is configured
    // and apply returns before the published filter key is removed.
    for (Iterator modes = stages.iterator(); modes.hasNext();) {
      GroupingStage gl = (GroupingStage) modes.next();

      gl.configure(g);
      if (stop != 0) {
        return;
      }
      if (stop != 0) {
        break;
      }
    }

    // The published wrapper is withdrawn once configuring is done, and a MovableElementMapper over
    // excludeStorage and the raw filter is registered in its place.
    if (excludeProvider != null) {
      g.removeAttribute(MOVABLE_ELEMENTS_KEY);

      dataAcceptor.accept(OrganicGraph.ENDPOINT_FILTER_KEY, 
                          new MovableElementMapper(this, excludeStorage, excludeProvider));
    }
  }

  /**
   * Calls beforeLayout on each stage from last to first; with force and ring stages, for example,
   * ring runs before force.
   */
  public void restore() {
    int stop = LinearLayouter.stopFlag;

    if (!hasStages()) {
      return;
    }

    // finish in reverse creation order
    for (int i = stages.size() - 1; i >= 0; i--) {
      GroupingStage gl = (GroupingStage) stages.get(i);

      gl.beforeLayout();
      if (stop != 0) {
        break;
      }
    }
  }

  // collects the group values of all stages into the given map
  public void collectValues(IntMap groupValues) {
    int stop = LinearLayouter.stopFlag;

    if (!hasStages()) {
      return;
    }
    // finish in reverse creation order
    for (int i = stages.size() - 1; i >= 0; i--) {
      GroupingStage gl = (GroupingStage) stages.get(i);

      gl.collectValues(groupValues);
      if (stop != 0) {
        break;
      }
    }
  }

  /**
   * Calls afterLayout on the stages in reverse creation order, stopping after the first when stop
   * is set.
   */
  public void finishAll() {
    int stop = LinearLayouter.stopFlag;

    if (!hasStages()) {
      return;
    }

    // finish in reverse creation order
    for (int i = stages.size() - 1; i >= 0; i--) {
      GroupingStage gl = (GroupingStage) stages.get(i);

      gl.afterLayout();
      if (stop != 0) {
        break;
      }
    }
  }

  /**
   * True for nodes that some stage has stored in the shared map, until cleanupState sets the map
   * to null.
   */
  public boolean isGroupMember(Node v) {
    return groupMap != null && groupMap.get(v) != null;
  }

  /**
   * Undoes apply in this order: cleanup runs forward, then layout runs backward from the stage
   * before where the first loop stopped, then the acceptor commits, the collapse key is removed,
   * idMapper flushes and the hidden edges come back.
   */
  public void cleanupState(LayoutGraph g) {
    int stop = LinearLayouter.stopFlag;

    if (!hasStages()) {
      return;
    }
    int i;

    for (i = 0; i < stages.size(); i++) {
      GroupingStage gl = (GroupingStage) stages.get(i);

      gl.cleanup();
      if (stop != 0) {
        break;
      }
    }

    // Without a stop, i equals stages.size() here, so with three stages layout runs on 2, 1, 0;
    // with stop set, the first loop leaves at i = 0 and no stage gets layout.
    for (i = i - 1; i >= 0; i--) {
      GroupingStage gl = (GroupingStage) stages.get(i);

      gl.layout();

      if (stop != 0) {
        break;
      }
    }

    dataAcceptor.commit();

    if (g.getAttribute(NEW_PARENT_ID_KEY) != null) {
      g.removeAttribute(NEW_PARENT_ID_KEY);
    }

    if (idMapper != null) {
      idMapper.flush();
    }

    // Each hidden edge is restored and its path reset. With stop set, the method returns after the
    // first edge, leaving movedEdges and groupMap as they are.
    for (ArcIterator it = movedEdges.listCursor(); it.hasCurrent(); it.next()) {
      Arc arc = it.getNode();
      g.restoreEdge(arc);
      LayoutUtil.resetPath(g, arc);

      if (stop != 0) {
        return;
      }

      if (stop != 0) {
        break;
      }
    }

    movedEdges.clear();
    groupMap = null;
  }
}
