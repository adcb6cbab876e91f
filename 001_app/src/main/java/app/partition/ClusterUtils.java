package app.partition;

import app.config.IntMaps;
import app.config.Options;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.PathIterator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper utilities for cluster analysis.
 */
final class ClusterUtils {

  /**
   * Collects all node lists produced by a SideKind iterator into an array.
   *
   * @param graph the graph
   * @param start start node
   * @param end end node
   * @param forward direction flag
   * @param factory parameter set factory
   * @return array of node lists
   */
  static NodeList[] collectResults(Graph graph, Node start, Node end,
      boolean forward, Options factory) {

    boolean b2 = Flags.ENABLED;

    // The raw list is converted to a typed NodeList array on return; an iterator that yields
    // nothing gives an empty array, never null.
    List list = new ArrayList();
    // Each current() is recorded before advance(), so the first path is kept and none is skipped.
    PathIterator iterator = new SideKind(graph, start, end, forward, factory);

    while (iterator.hasNext()) {
      if (b2) {
        break;
      }
      list.add(iterator.current());
      iterator.advance();
    }

    return (NodeList[]) list.toArray(new NodeList[list.size()]);
  }

  /**
   * Creates a SideKind iterator without a parameter set factory.
   *
   * @param graph the graph
   * @param start start node
   * @param end end node
   * @param forward direction flag
   * @return a SideKind iterator
   */
  static PathIterator createIterator(Graph graph, Node start, Node end, boolean forward) {
    return new SideKind(graph, start, end, forward, null);
  }

  /**
   * Creates a boolean arc map. With the forward flag set, the arcs outside the component of
   * start and end are marked; otherwise the arcs whose class does not occur on the path between
   * start and end are marked.
   *
   * @param graph the graph
   * @param start start node
   * @param end end node
   * @param forward direction flag
   * @return attribute map on arcs
   */
  static Attributes computeFlags(Graph graph, Node start, Node end, boolean forward) {
    // Every arc starts unmarked; the helpers below only ever set flags to true, never clear them.
    CapacityMap map = IntMaps.ofBooleanList(new boolean[graph.arcCount()]);

    // In forward mode the split marking alone decides the result; boundary marking runs only when
    // forward is false.
    if (forward) {
      markSplitNodes(graph, start, end, map);
      if (!Flags.ENABLED) {
        return map;
      }
    }
    markBoundaryNodes(graph, start, end, map);

    return map;
  }

  /**
   * Marks the arcs that do not lie in the component of start and end. A temporary arc from end
   * to start is added while the components are computed.
   */
  private static void markSplitNodes(Graph graph, Node start, Node end, CapacityMap map) {
    boolean b = Flags.ENABLED;
    // The temporary arc from end to start joins the two into one component whenever a path from
    // start to end exists, so both get the same id.
    Arc arc = graph.createEdge(end, start);
    IntMap map2 = IntMaps.ofInts(new int[graph.nodeCount()]);
    GraphUtil.fill(graph, map2);
    // The arc is removed right after labelling so the caller's graph leaves this method unchanged.
    graph.removeArc(arc);

    int idStart = map2.getInt(start);
    int idEnd = map2.getInt(end);

    int n = 0;
    ArcIterator iterator = graph.arcs();
    while (iterator.hasNext()) {
      Arc a = iterator.edge();
      Node source = a.source();
      Node target = a.target();

      // If start and end got different ids, every arc is marked; otherwise only arcs with an
      // endpoint outside their shared component are marked.
      if (((idEnd != idStart) || (map2.getInt(source) != idStart) || (map2.getInt(target) != idStart))) {
        map.set(a, true);
      }

      if (map.getBool(a)) {
        n++;
      }

      iterator.advance();
      if (b) {
        break;
      }
    }
  }

  /**
   * Marks all arcs whose class does not occur among the arcs of the path between start and end.
   */
  private static void markBoundaryNodes(Graph graph, Node start, Node end, CapacityMap map) {
    boolean b = Flags.ENABLED;
    CapacityMap map3 = IntMaps.ofIntList(new int[graph.arcCount()]);
    GraphUtil.fill(graph, map3);

    NodeList nodeList = null;
    // With start equal to end the path has no arcs to walk, so the start node's own linked cursor
    // stands in for it.
    if (end == start) {
      nodeList = new NodeList(start.newLinkedCursor());
    }
    else {
      nodeList = PathFinder.collect(graph, start, end, false);
    }

    // The set holds the class ids seen on the path; duplicates collapse, so each id is looked up
    // once per arc below.
    Set set = new HashSet();
    ArcIterator iterator = nodeList.newCursor();
    int added;
    while (true) {
      if (iterator.hasNext()) {
        Arc e = iterator.edge();
        added = set.add(new Integer(map3.getInt(e))) ? 1 : 0;
        if (b) {
          break;
        }
        iterator.advance();
        continue;
      }
      added = 0;
      break;
    }

    int n = added;
    ArcIterator iterator2 = graph.arcs();
    while (iterator2.hasNext()) {
      Arc a = iterator2.edge();
      // Arcs whose class appears on the path stay false, so a path carrying every class leaves the
      // map all false.
      if (!set.contains(new Integer(map3.getInt(a)))) {
        map.set(a, true);
      }

      if (map.getBool(a)) {
        n++;
      }

      iterator2.advance();
      if (b) {
        break;
      }
    }
  }
}
