/*
 * Lays out a graph by first reducing it to a set of selected arcs and then handing the restored
 * graph to a core layouter. doLayout marks every original arc, removes the arcs that
 * Acyclicizer.fillMarks flags, and adds temporary arcs and helper nodes. It then grows the
 * selected set through greedy trials, where FeasibilityCheck decides whether each candidate change
 * is kept. While prepare runs, the arcs outside the set are hidden through a RouteBuilder;
 * afterwards everything is put back, the temporary arcs and nodes are deleted, and the core
 * layouter runs with the selected arcs published under the storage key. The monitor and the
 * wrapped attribute providers are shared state that exists only for the duration of one doLayout
 * call.
 */
package app.graph.route2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.ConstraintWrapper;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.AbstractLayouter;
import app.layout2.CoreLayouter;
import app.layout2.EventPoint;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import app.graph.route2.ReversibleLabelMap;
import app.layout2.SweepItem;
import app.graph.route.AbstractLabeling;
import app.layout2.support.LayoutChecks;
import app.layout2.routing.GroupWiseStage;
import app.layout2.routing.MarginBoundsCalculator;
import app.partition.Acyclicizer;
import app.partition.ComponentBuilder;
import app.partition.Flags;
import app.partition.Partitioner;
import graph.algo.GraphChecks;

/**
 * Layouter that reduces a graph's topological complexity by temporarily reversing or removing suitable edges
 * before delegating to its core layouter, and restores the graph afterwards.
 */
class FeedbackArcLayouter extends AbstractLayouter {

  /**
   * Obtained from the graph at the start of doLayout; the greedy restart loops stop starting new
   * rounds once it reports cancellation.
   */
  private Flags monitor;

  /**
   * Attribute key under which layoutWithKey publishes the selection data for the core layouter;
   * when it is null, no data is set before the core run.
   */
  private Object storageKey;

  /**
   * Performs the final layout; the constructor installs an AbstractLabeling whose default edge
   * descriptor receives restriction value 3.
   */
  private CoreLayouter coreLayouter;

  public FeedbackArcLayouter() {
    AbstractLabeling labeling = new AbstractLabeling();
    labeling.getDefaultEdgeDescriptor().setMonotonicPathRestriction( (byte) 3 );
    coreLayouter = labeling;
    storageKey = CoreLayouter.SELECTED_EDGES_KEY;
  }

  /**
   * Accepts every graph, because doLayout itself reduces empty and trivial graphs to a plain
   * prepare call.
   */
  public boolean canLayout( final LayoutGraph graph ) {
    return true;
  }

  /**
   * For each node, keeps the first arc of its edge cursor that has the smallest weight; the strict
   * comparison means ties go to the earliest arc, so weights 2, 1, 1 select the second arc. A node
   * without arcs leaves min at null, and that null is still added to the list.
   */
  private static NodeList findMinimumEdges(Graph g, Attributes edgeWeights) {
    NodeList checkEdges = new NodeList();
    for (NodeIterator nc = g.nodeCursor(); nc.valid(); nc.next()) {
      Node n = nc.node();
      Arc min = null;
      for (ArcIterator afc = n.newEdgeCursor(); afc.valid(); afc.next()) {
        if (min == null || edgeWeights.getDouble(min) > edgeWeights.getDouble(afc.current())) {
          min = afc.current();
        }
      }
      checkEdges.add(min);
    }
    return checkEdges;
  }

  /**
   * Passes every arc of the graph that is not in the given set to builder.deleteEdge, so only the
   * set's arcs stay visible until the builder's restoreAll.
   */
  private static void pushNodesNotIn(LayoutGraph g, RouteBuilder builder, Set nodesSet) {
    for (ArcIterator ac = g.arcCursor(); ac.valid(); ac.next()) {
      if (!nodesSet.contains( ac.current() )) {
        builder.deleteEdge(ac.current());
      }
    }
  }

  /**
   * Delegates to FeasibilityCheck with the shared params, which are null when
   * LayoutChecks.isSimple accepted the graph.
   */
  private boolean isFeasible(LayoutGraph graph, PartitionLayouter params) {
    monitor.isCancelled();
    return FeasibilityCheck.isFeasible(graph, null, params);
  }

  /**
   * For each node, the reverse-cursor arcs flagged in inEdges (the original arcs) become
   * candidates, and a reverse-cursor arc that is already in the reverse set becomes the node's
   * start edge. Only nodes that have a start edge are tried: one candidate is exposed, the start
   * edge is hidden, and the candidate replaces the start edge if FeasibilityCheck accepts the
   * result.
   */
  private void reverseDataEdges(LayoutGraph graph, Bundle nodes, Set reverseEdges, Attributes inEdges,
          PartitionLayouter params) {

    Bundle checkNodes = new Bundle();
    IntMap forwardNodesMap = IntMaps.newMap();
    IntMap startEdgesMap = IntMaps.newMap();
    for (NodeIterator nc = nodes.newCursor(); nc.valid(); nc.next()) {
      Node node = nc.node();
      NodeList edges = new NodeList();
      for (ArcIterator in = node.newReverseCursor(); in.valid(); in.next()) {
        Arc edge = in.current();
        if (inEdges.getBool(edge)) {
          edges.add(edge);
        } else if (reverseEdges.contains(edge)) {
          // When several such arcs exist, the last one seen overwrites the start edge for this
          // node.
          startEdgesMap.put(node, edge);
          checkNodes.add(node);
        }
      }
      // Every node gets an entry, possibly an empty list, so the lookup at the start of each trial
      // always finds a list.
      forwardNodesMap.put(node, edges);
    }

    // start greedy move-back phase
    RouteBuilder builder = new RouteBuilder(graph);
    // During the trials only reverse-set arcs are visible; discardEdge exposes a single arc, and
    // deleteEdge takes it out again after a failed test.
    pushNodesNotIn(graph, builder, reverseEdges);
    boolean restart = true;
    while (restart && !monitor.isCancelled()) {
      restart = false;
      NodeIterator nc = checkNodes.newCursor();
      for (; nc.valid(); nc.next()) {
        Node node = nc.node();
        Arc startEdge = (Arc) startEdgesMap.get(node);
        NodeList forwards = (NodeList) forwardNodesMap.get(node);
        for (ArcIterator cc = forwards.newCursor(); cc.valid(); cc.next()) {
          Arc currentEdge = cc.current();
          builder.discardEdge(currentEdge);
          builder.deleteEdge(startEdge);
          boolean feasible = isFeasible(graph, params);
          // The start edge is exposed again before the decision is made, so a failed trial leaves
          // the visible graph exactly as it was before that trial.
          builder.discardEdge(startEdge);
          if (feasible) {
            reverseEdges.add(currentEdge);
            // On success the node leaves the check list and its start edge is deleted for good;
            // break ends this node's candidates, and restart schedules another full pass because
            // the graph has changed.
            checkNodes.remove(nc);
            graph.removeArc(startEdge);
            restart = true;
            break;
          } else {
            builder.deleteEdge(currentEdge);
          }
        }
      }
    }
    // Brings back every arc hidden through this builder, including the candidates that failed.
    builder.restoreAll();
  }

  /**
   * For each arc in forwards (the helper arcs created toward source nodes in doLayout), tries
   * replacing it with an arc from sink to the same target. The old arc is hidden, the new one is
   * created, and feasibility is tested; on success the new arc joins the set and the old one is
   * deleted, and otherwise the new arc is deleted again.
   */
  private void reverseIncidentEdges(LayoutGraph graph, NodeList forwards, Node sink, Set reverseEdges,
          PartitionLayouter params) {
    RouteBuilder builder = new RouteBuilder(graph);
    pushNodesNotIn(graph, builder, reverseEdges);
    boolean restart = true;
    while (restart && !monitor.isCancelled()) {
      restart = false;
      for (ArcIterator cc = forwards.newCursor(); cc.valid(); cc.next()) {
        Arc edge = cc.current();
        // An arc that already starts at the sink would only be replaced by a copy of itself.
        if (edge.source() == sink) {
          continue;
        }
        graph.hideEdge(edge);
        Arc startEdge = graph.createArc(sink, edge.target());
        boolean feasible = isFeasible(graph, params);
        graph.restoreEdge(edge);
        if (feasible) {
          reverseEdges.add(startEdge);
          // The arcs created here are not marked in visited, so doLayout deletes them together
          // with the other temporary arcs.
          forwards.remove(cc);
          graph.removeArc(edge);
          restart = true;
        } else {
          graph.removeArc(startEdge);
        }
      }
    }
    builder.restoreAll();
  }

  /**
   * Makes a single pass without restarts over the original arcs that are not yet selected, in the
   * graph's arc order. Each accepted arc stays visible for the following tests, so the outcome
   * depends on that order.
   */
  private void reverseRemainingDataEdges(LayoutGraph graph, Set reverseEdges, Attributes inEdges, PartitionLayouter params) {
    NodeList forwards = new NodeList();
    for (ArcIterator ic = graph.arcCursor(); ic.valid(); ic.next()) {
      Arc edge = ic.current();
      if (inEdges.getBool(edge) && !reverseEdges.contains(edge)) {
        forwards.add(edge);
      }
    }

    RouteBuilder builder = new RouteBuilder(graph);
    pushNodesNotIn(graph, builder, reverseEdges);
    for (ArcIterator cc = forwards.newCursor(); cc.valid(); cc.next()) {
      Arc edge = cc.current();
      builder.discardEdge(edge);
      boolean feasible = isFeasible(graph, params);
      if (feasible) {
        reverseEdges.add(edge);
      } else {
        builder.deleteEdge(edge);
      }
    }
    builder.restoreAll();
  }

  public void doLayout( final LayoutGraph graph ) {
    // A null graph, a graph without nodes or a graph that GraphChecks.isTrivial accepts only gets
    // prepare, with no reduction step.
    if (graph == null || graph.isEmpty() || graph.nodeCount() == 0 || GraphChecks.isTrivial(graph)) {
      prepare(graph);
      return;
    }
    monitor = Flags.of(graph);
    // The greedy feasibility trials, each of which calls FeasibilityCheck, run only below 300
    // nodes; for example, 299 nodes run them and 300 skip them.
    final boolean topologyVisit = graph.nodeCount() < 300;
    // Params exist only for small graphs that are not simple, and they are disposed at the very
    // end of the layout.
    final PartitionLayouter params = topologyVisit && !LayoutChecks.isSimple(graph) ? new PartitionLayouter(graph, null) : null;
    // wrap the priority provider while the layout runs
    Attributes priorityProvider = graph.getAttribute(CoreLayouter.PRIORITY_KEY);
    if (priorityProvider != null) {
      // The original provider is put back right after applySubLayout.
      graph.setAttribute(CoreLayouter.PRIORITY_KEY, new PriorityProvider(this, priorityProvider));
    }

    // Marks every arc present on entry; any arc left unmarked after the layout counts as temporary
    // and is deleted.
    CapacityMap visited = IntMaps.newMapView();

    /* 1: mark the original edges */
    for (ArcIterator ac = graph.arcCursor(); ac.valid(); ac.next()) {
      visited.set( ac.current(), true );
    }

    HashSet sourceEdges = new HashSet();
    // For non-simple graphs this removes the nodes accepted by LayoutChecks and records their
    // arcs; release puts them back after prepare.
    RouteBuilder oldEndpoints = collectSourceNodes(graph, sourceEdges);
    NodeList forwards = new NodeList();
    /* 2 */
    // determine and remove the marked edges
    CapacityMap visitedHelper = IntMaps.newMapView();
    // Marked arcs are removed from the graph and kept in forwards, so they can be put back and
    // routed after layout.
    Acyclicizer.fillMarks(graph, visitedHelper);
    for (ArcIterator ic = graph.arcCursor(); ic.valid(); ic.next()) {
      Arc edge = ic.current();
      if (visitedHelper.getBool(edge)) {
        // deleteEdge clears the arc's edge points before removing it, and the arc is remembered in
        // forwards so it can be restored later.
        deleteEdge( edge, graph );
        forwards.add(edge);
      }
    }

    // Replaced by a fresh map that marks exactly the removed arcs; the label map and the endpoint
    // providers use it to tell which arcs are reversed.
    visitedHelper = IntMaps.newMapView();
    for (ArcIterator c = forwards.newCursor(); c.valid(); c.next()) {
      visitedHelper.set(c.current(), true);
    }

    Attributes originalBends = graph.getAttribute(LayoutKeys.EDGE_ITEMS);
    ReversibleLabelMap labelMap = new ReversedEdgeLabels(null);
    if (originalBends != null && !forwards.isEmpty()) {
      // The label state is stored only when there are items to swap, which is also the condition
      // under which labelMap.apply runs later.
      labelMap.store(graph);
      NodeMap reversedBends = IntMaps.newIndexedMap();
      for (ArcIterator ic = forwards.newCursor(); ic.valid(); ic.next()) {
        Arc edge = ic.current();
        // Each removed arc gets flipped copies of its items, which the wrapping map serves in
        // place of the originals while the layout runs.
        reversedBends.set(edge, copyEdgeLayouts((SweepItem[]) originalBends.get(edge)));
      }
      graph.setAttribute(LayoutKeys.EDGE_ITEMS, new ReversibleLabelMap(this, visitedHelper, reversedBends, originalBends));
    }

    NodeList allCreatedEdges;
    {
      Bundle trueSinks;
      allCreatedEdges = new NodeList();
      {
        trueSinks = new Bundle();
        // For each node with in-degree 0, tries arcs into it from nodes reached through the walk
        // cursors of its neighbours. The first arc for which GraphChecks.check returns false is
        // kept; a node that gets no such arc counts as a true sink.
        for (NodeIterator nc = graph.nodeCursor(); nc.valid(); nc.next()) {
          Node node = nc.node();
          if (node.getInDegree() == 0) {
            boolean foundSink = false;
            for (NodeIterator walk = node.newNodeCursor(); walk.valid() && !foundSink; walk.next()) {
              Node sink = walk.node();
              for (NodeIterator sc = sink.newWalkCursor(); sc.valid() && !foundSink; sc.next()) {
                Node target = sc.node();
                if (target != node) {
                  Arc newEdge = graph.createArc(target, node);
                  // A rejected arc is deleted at once; once one arc is kept, both inner loops stop
                  // for this node.
                  if (GraphChecks.check(graph)) {
                    graph.removeArc(newEdge);
                  } else {
                    allCreatedEdges.add(newEdge);
                    foundSink = true;
                  }
                }
              }
            }
            if (!foundSink) {
              trueSinks.add(node);
            }
          }
        }
      }

      Node sink;
      // With several true sinks a shared helper node is connected to all of them; with exactly one
      // that node is used, and with none a helper node without arcs is created.
      if (trueSinks.size() != 1) {
        // The arcs from the helper node are not marked in visited, so they are deleted with the
        // other temporary arcs after the layout.
        sink = graph.createNode();
        for (NodeIterator nc = trueSinks.newCursor(); nc.valid(); nc.next()) {
          graph.createArc(sink, nc.node());
        }
      } else {
        sink = trueSinks.getFirst();
      }

      // The lightest arc of each node becomes a check edge, and these check edges seed the reverse
      // set.
      NodeList checkEdges = findMinimumEdges( (Graph) graph, ConstraintWrapper.of(1) );

      final RouteBuilder builder = new RouteBuilder(graph);

      // hide all edges except the check edges
      Set checkEdgesSet = new HashSet(checkEdges);
      // Partitioner sees only the check edges; restoreAll exposes all arcs again immediately
      // afterwards.
      for (ArcIterator ic = graph.arcCursor(); ic.valid(); ic.next()) {
        Arc edge = ic.current();
        if (!checkEdgesSet.contains(edge)) {
          builder.deleteEdge(edge);
        }
      }

      final Bundle components = Partitioner.partition(
              graph, true);
      builder.restoreAll();

      Set reverseEdges = new HashSet(checkEdges);
      // Null when no node reaches at least half of the others, in which case a fresh node serves
      // as the pivot.
      Node foundSink = findBestPivot(components);
      Node newSink = null;
      if (foundSink == null) {
        newSink = graph.createNode();
        foundSink = newSink;
      }

      // Every component node gets an arc to the pivot in the reverse set; only the arcs created
      // here are returned for redirection.
      NodeList toNewSink = collectEdgesToNode(foundSink, components, graph, reverseEdges);
      // Runs only when the pivot is an existing node. A new end node is linked from the pivot, and
      // each created arc is tried as an arc from its source to that end node; on success the
      // original is deleted and the replacement is selected.
      if (newSink == null && topologyVisit && !monitor.isCancelled()) {
        newSink = graph.createNode();
        reverseEdges.add(graph.createArc(foundSink, newSink));
        pushNodesNotIn(graph, builder, reverseEdges);
        boolean restart = true;
        while ( restart && !this.monitor.isCancelled() ) {
          restart = false;
          for (ArcIterator cc = toNewSink.newCursor(); cc.valid(); cc.next()) {
            Arc edge = cc.current();
            builder.deleteEdge(edge);
            Arc startEdge = graph.createArc(edge.source(), newSink);
            boolean feasible = isFeasible(graph, params);
            builder.discardEdge(edge);
            if (feasible) {
              graph.removeArc(edge);
              toNewSink.remove(cc);
              reverseEdges.add(startEdge);
              restart = true;
            } else {
              graph.removeArc(startEdge);
            }
          }
        }
        // The builder is released once after the restart loop ends.
        builder.restoreAll();
      }

      // Chains are built from the check edges only, not from the whole reverse set.
      List chainEdges = collectPaths(graph, checkEdgesSet);
      this.reverseChains(graph, forwards, reverseEdges, chainEdges);

      // The three greedy phases run in this fixed order, each starting from the set that the
      // previous phase left behind.
      if (topologyVisit && !monitor.isCancelled()) {
        reverseDataEdges(graph, components, reverseEdges, visited, params);

        reverseIncidentEdges(graph, allCreatedEdges, sink, reverseEdges, params);

        reverseRemainingDataEdges(graph, reverseEdges, visited, params);
      }

      // prepare runs on a graph that shows only the selected arcs.
      pushNodesNotIn(graph, builder, reverseEdges);

      /* 9 swap source and target data of reversed edges */
      Attributes w = graph.getAttribute(LayoutKeys.SOURCE_PRIMARY);
      Attributes ww = graph.getAttribute(LayoutKeys.TARGET_PRIMARY);
      if (w != null || ww != null) {
        if (!forwards.isEmpty()) {
          // Both providers are built from the original w and ww, which were read before either key
          // was replaced, so each side sees the other side's data for the marked arcs.
          graph.setAttribute(LayoutKeys.SOURCE_PRIMARY, crossProvider(visitedHelper, w, ww));
          graph.setAttribute(LayoutKeys.TARGET_PRIMARY, crossProvider(visitedHelper, ww, w));
        }
      }

      Attributes t = graph.getAttribute(LayoutKeys.SOURCE_SECONDARY);
      Attributes tt = graph.getAttribute(LayoutKeys.TARGET_SECONDARY);
      if (t != null || tt != null) {
        if (!forwards.isEmpty()) {
          graph.setAttribute(LayoutKeys.SOURCE_SECONDARY, crossProvider(visitedHelper, t, tt));
          graph.setAttribute(LayoutKeys.TARGET_SECONDARY, crossProvider(visitedHelper, tt, t));
        }
      }

      /* 10 */
      prepare(graph);
      builder.restoreAll();
      // Each original provider is put back, and a key that was absent before is removed again.
      if (!forwards.isEmpty()) {
        {
          if (w != null) {
            graph.setAttribute(LayoutKeys.SOURCE_PRIMARY, w);
          } else {
            graph.removeAttribute(LayoutKeys.SOURCE_PRIMARY);
          }
          if (ww != null) {
            graph.setAttribute(LayoutKeys.TARGET_PRIMARY, ww);
          } else {
            graph.removeAttribute(LayoutKeys.TARGET_PRIMARY);
          }

          if (t != null) {
            graph.setAttribute(LayoutKeys.SOURCE_SECONDARY, t);
          } else {
            graph.removeAttribute(LayoutKeys.SOURCE_SECONDARY);
          }
          if (tt != null) {
            graph.setAttribute(LayoutKeys.TARGET_SECONDARY, tt);
          } else {
            graph.removeAttribute(LayoutKeys.TARGET_SECONDARY);
          }

          // The original items are back in place before labelMap.apply restores the stored label
          // state.
          if (originalBends != null && !forwards.isEmpty()) {
            graph.setAttribute(LayoutKeys.EDGE_ITEMS, originalBends);
            labelMap.apply(graph);
          }
        }
      }
      {
        // Null for simple graphs, which release ignores.
        release(oldEndpoints);
      }

      applySubLayout(graph);

      if (priorityProvider != null) {
        graph.setAttribute(CoreLayouter.PRIORITY_KEY, priorityProvider);
      }

      /* put the removed original edges back, to be routed with the others; the temporarily added edges go below */
      restoreEdges(graph, forwards, reverseEdges);
      // Deletes every arc created during the reduction, since only the arcs present on entry are
      // marked.
      for (ArcIterator ic = graph.arcCursor(); ic.valid(); ic.next()) {
        if (!visited.getBool(ic.current())) {
          graph.removeArc(ic.current());
        }
      }

      // The helper sink only exists when the number of true sinks is not exactly one; a lone true
      // sink is an original node and must stay.
      if ( trueSinks.size() != 1) {
        graph.removeNode(sink);
      }
      if (newSink != null) {
        graph.removeNode(newSink);
      }

      // The selection and the recorded source-node arcs go to the core layouter through the
      // storage key; observer is read here, so setObserver must be called before doLayout reaches
      // this point.
      AssertionFlags testGraph = new AssertionFlags( this, reverseEdges, sourceEdges );
      layoutWithKey(graph, testGraph);
      observer.update(testGraph);

      if (params != null) {
        params.dispose();
      }
    }
  }

  /**
   * Produces a new array of the same length with each item flipped by copyEdgeLayout.
   */
  private static SweepItem[] copyEdgeLayouts( SweepItem[] layouts ) {
    SweepItem[] copy = new SweepItem[layouts.length];
    for ( int i = 0; i < layouts.length; i++ ) {
      copy[i] = copyEdgeLayout( layouts[i] );
    }
    return copy;
  }

  /**
   * Copies the event point, adds flag 1 to a start point or flag 2 to an end point, and adds a
   * mask to inner points that are negative or outer. Any angle is turned half a turn, so 0 becomes
   * π, and the box is reused.
   */
  private static SweepItem copyEdgeLayout(SweepItem item) {
    EventPoint source = item.getEventPoint();
    EventPoint copy = new EventPoint( source );
    if ( source.isStart() ) {
      copy.addFlag( (byte) 1 );
    } else if ( source.isEnd() ) {
      copy.addFlag( (byte) 2 );
    }
    if ( source.isInner() ) {
      if ( source.isNegative() ) {
        copy.addMask( (byte) -128 );
      } else if ( source.isOuter() ) {
        copy.addMask( (byte) 64 );
      }
    }
    if ( source.hasAngle() ) {
      copy.setAngle( source.getAngle() + Math.PI );
    }
    return new SweepItem(item.getBox(), copy);
  }

  /**
   * middle and target reach CrossingAttributes in swapped order, which is what makes the source
   * key read target data and the target key read source data.
   */
  private static Attributes crossProvider(final Attributes base, final Attributes middle, final Attributes target) {
    return new CrossingAttributes(base,target,middle);
  }

  /**
   * For each node, counts the walk-cursor nodes that lie in the component; the highest count wins,
   * and ties go to the larger in-degree minus out-degree. The winner is returned only if it
   * reaches at least half of the other nodes: with 5 nodes a count of 2 passes (2 ≥ 2), while a
   * count of 1 returns null. An empty component also yields null.
   */
  private Node findBestPivot(final Bundle component) {
    final HashSet componentSet = new HashSet( component );
    int maxInnerNodes = 0;
    Node maxSink = null;
    for (NodeIterator comp = component.newCursor(); comp.valid(); comp.next()) {
      Node sink = comp.node();
      int cInnerNodes = 0;
      for (NodeIterator nc = sink.newWalkCursor(); nc.valid(); nc.next()) {
        Node testSink = nc.node();
        if (componentSet.contains(testSink)) {
          cInnerNodes++;
        }
      }
      if (maxSink == null || cInnerNodes > maxInnerNodes
              || (cInnerNodes == maxInnerNodes && (sink.getInDegree() - sink.getOutDegree()) > (maxSink.getInDegree() - maxSink.getOutDegree()))) {
        maxSink = sink;
        maxInnerNodes = cInnerNodes;
      }
    }

    if (maxInnerNodes >= (component.size() - 1) * 0.5) {
      return maxSink;
    } else {
      return null;
    }
  }

  /**
   * Reuses an existing out-arc to the pivot or creates one. For example, with 4 nodes, one of them
   * the pivot and one already linked, this adds 3 arcs to the set but returns only the 2 new ones.
   */
  private NodeList collectEdgesToNode(Node newSink, Bundle component, LayoutGraph g, Set reversedEdges) {
    NodeList edges = new NodeList();
    for (NodeIterator nc = component.newCursor(); nc.valid(); nc.next()) {
      Node node = nc.node();
      if (node.equals(newSink)) {
        continue;
      }

      Arc potentialEdge = node.findOutEdge(newSink);
      if (potentialEdge == null) {
        potentialEdge = g.createArc(node, newSink);
        edges.add(potentialEdge);
      }
      reversedEdges.add(potentialEdge);
    }
    return edges;
  }

  /**
   * Groups chains of nodes that have fewer than two marked arcs on each cursor, walking backward
   * through findIncomingIn and forward through findOutgoingIn. The node where a walk stops still
   * joins the group, but it is marked collected only when it has no further marked arc, so a
   * branching end node can start a group of its own. The unmarked arcs between group nodes become
   * the group's edges.
   */
  private List collectPaths(LayoutGraph g, final Set reverseEdges) {
    List pathEdges = new ArrayList();
    HashSet collected = new HashSet();
    for (NodeIterator nodes = g.nodeCursor(); nodes.valid(); nodes.next()) {
      // The loop body runs at most once because of the break, and collected.add ensures each node
      // starts at most one group.
      for (Node node = nodes.node(); collected.add( node ) && isChainNode( node, reverseEdges ); ) {
        final EdgeGroup group = new EdgeGroup( node );
        if (countIncoming(node, reverseEdges) > 0) {
          Node sourceNode = findIncomingIn(node, reverseEdges).source();
          while (countIncoming(sourceNode, reverseEdges) > 0 && isChainNode(sourceNode, reverseEdges)) {
            collected.add(sourceNode);
            group.removeNode(sourceNode);
            sourceNode = findIncomingIn(sourceNode, reverseEdges).source();
          }
          group.removeNode(sourceNode);
          if (countIncoming(sourceNode, reverseEdges) == 0) {
            collected.add(sourceNode);
          }
        }
        if (countOutgoing(node, reverseEdges) > 0) {
          Node targetNode = findOutgoingIn(node, reverseEdges).target();
          while (countOutgoing(targetNode, reverseEdges) > 0 && isChainNode(targetNode, reverseEdges)) {
            collected.add(targetNode);
            group.insertNode(targetNode);
            targetNode = findOutgoingIn(targetNode, reverseEdges).target();
          }
          group.insertNode(targetNode);
          if (countOutgoing(targetNode, reverseEdges) == 0) {
            collected.add(targetNode);
          }
        }
        HashSet groupSet = new HashSet( group.getNodes() );
        NodeIterator cc = group.getNodes().newCursor();
        for (; cc.valid(); cc.next()) {
          Node current = cc.node();
          ArcIterator ac = current.newLinkedCursor();
          for (; ac.valid(); ac.next()) {
            Arc edge = ac.current();
            if (!reverseEdges.contains(edge) && groupSet.contains(edge.opposite(current))) {
              group.addEdge(edge);
            }
          }
        }
        pathEdges.add( group );
        break;
      }
    }
    return pathEdges;
  }

  /**
   * Counts of 1 and 1 qualify a node as a chain node, while 2 and 0 do not.
   */
  private static boolean isChainNode(final Node n, final Set reverseEdges) {
    return countIncoming(n, reverseEdges) < 2 && countOutgoing(n, reverseEdges) < 2;
  }

  /**
   * Counts the arcs of the edge cursor that are in the set; countOutgoing does the same over the
   * reverse cursor.
   */
  private static int countIncoming(final Node n, final Set theMarker) {
    int c = 0;
    ArcIterator inc = n.newEdgeCursor();
    for (; inc.valid(); inc.next()) {
      if (theMarker.contains(inc.current())) {
        c++;
      }
    }
    return c;
  }

  private static int countOutgoing(final Node n, final Set theMarker) {
    int c = 0;
    ArcIterator out = n.newReverseCursor();
    for (; out.valid(); out.next()) {
      if (theMarker.contains(out.current())) {
        c++;
      }
    }
    return c;
  }

  /**
   * Returns the first arc in the set on the given cursor, or null if there is none; callers check
   * the count first.
   */
  private static Arc findIncomingIn(final Node n, final Set theMarker) {
    ArcIterator inc = n.newEdgeCursor();
    for (; inc.valid(); inc.next()) {
      if (theMarker.contains(inc.current())) {
        return inc.current();
      }
    }
    return null;
  }

  private static Arc findOutgoingIn(final Node n, final Set theMarker) {
    ArcIterator inc = n.newReverseCursor();
    for (; inc.valid(); inc.next()) {
      if (theMarker.contains(inc.current())) {
        return inc.current();
      }
    }
    return null;
  }

  /**
   * For each group, builds a separate graph with one dummy node per group edge, positioned by the
   * group indexes of the edge's ends. An edge whose start index lies after its end index is
   * removed from g, added to toSink, and its span is swapped. A dummy is linked to the dummies of
   * earlier edges registered inside its span unless they share its start or end position; every
   * edge is then selected whose dummy is in the component that ComponentBuilder returns.
   */
  private void reverseChains(LayoutGraph g, final NodeList toSink, Set toReverse, List chainEdges) {
    for (Iterator it = chainEdges.iterator(); it.hasNext();) {
      EdgeGroup group = (EdgeGroup) it.next();
      // one dummy node per chain edge; dummies of overlapping spans get connected
      Graph cont = new Graph();
      NodeList[] continuations = new NodeList[group.getNodes().size()];
      Map containerEdges = new HashMap();
      Map containerNodes = new HashMap();
      for (ArcIterator eg = group.getEdges().newCursor(); eg.valid(); eg.next()) {
        Arc continuation = eg.current();
        Node newDummy = cont.createNode();
        containerEdges.put(newDummy, continuation);
        containerNodes.put(continuation, newDummy);
        int startIndex = group.indexOfNode(continuation.source());
        int endIndex = group.indexOfNode(continuation.target());
        if (startIndex > endIndex) {
          deleteEdge( continuation, g );
          toSink.add(continuation);
          // reverse
          int temp = startIndex;
          startIndex = endIndex;
          endIndex = temp;
        }
        HashSet cskip = new HashSet();
        for (int index = startIndex; index <= endIndex; index++) {
          NodeList currentContinuations = continuations[index];
          if (currentContinuations != null) {
            for (ArcIterator e2c = currentContinuations.newCursor(); e2c.valid(); e2c.next()) {
              Arc tenew = e2c.current();
              if (!cskip.add(tenew)) {
                continue;
              }
              int source2pos = group.indexOfNode(tenew.source());
              int target2pos = group.indexOfNode(tenew.target());
              // Example with nodes a, b, c, d at positions 0 to 3: a→c registers at positions 0 to
              // 2, and b→d (span 1 to 3) then meets it at position 1; since 0≠1 and 2≠3, their
              // dummies are linked.
              if (source2pos == startIndex || target2pos == endIndex) {
                continue;
              }
              cont.createArc(newDummy, (Node) containerNodes.get(tenew));
            }
          }
          if (currentContinuations == null) {
            currentContinuations = new NodeList();
            continuations[index] = currentContinuations;
          }
          // mark this edge as 'available' for connection between dummies.
          currentContinuations.add(continuation);
        }
      }
      Bundle subhierachy = ComponentBuilder.buildComponent(cont);
      for (NodeIterator nc = subhierachy.newCursor(); nc.valid(); nc.next()) {
        Arc edge = (Arc) containerEdges.get(nc.current());
        toReverse.add(edge);
      }
    }
  }

  private static void deleteEdges(LayoutGraph g, NodeList edges) {
    if ( edges != null && !edges.isEmpty() ) {
      for (ArcIterator ec = edges.newCursor(); ec.valid(); ec.next()) {
        deleteEdge( ec.current(), g );
      }
    }
  }

  /**
   * Puts the arcs taken out during the reduction back into the graph and adds them to the arcs the
   * core layouter routes.
   */
  private static void restoreEdges(LayoutGraph g, NodeList edges, Set routed) {
    for (ArcIterator ec = edges.newCursor(); ec.valid(); ec.next()) {
      // An arc still present is not restored twice, but it is still added to the routed set.
      if (!g.containsArc(ec.current())) {
        g.restoreEdge(ec.current());
      }
      routed.add(ec.current());
    }
  }

  private static void deleteEdge( Arc edge, LayoutGraph graph ) {
    graph.getEdgePoints( edge ).clear();
    graph.removeArc( edge );
  }

  /**
   * Returns null for simple graphs; otherwise it removes each accepted node through the builder
   * after recording its linked arcs in sourceEdges.
   */
  private static RouteBuilder collectSourceNodes(LayoutGraph g, Set sourceEdges) {
    RouteBuilder sourceBuilder = null;
    if (!LayoutChecks.isSimple(g)) {
      sourceBuilder = new RouteBuilder(g);
      LayoutChecks checker = new LayoutChecks(g);
      NodeIterator nc = g.nodeCursor();
      for (; nc.valid(); nc.next()) {
        Node node = nc.node();
        if (!checker.accepts(node)) {
          continue;
        }
        ArcIterator ec = node.newLinkedCursor();
        for (; ec.valid(); ec.next()) {
          sourceEdges.add(ec.current());
        }
        sourceBuilder.removeNode(node);
      }
      checker.release();
    }
    return sourceBuilder;
  }

  private static void release(RouteBuilder sourceBuilder) {
    if (sourceBuilder != null) {
      sourceBuilder.restoreAll();
    }
  }

  /**
   * Runs a disabled GroupWiseStage with margin bounds after the original attributes are back and
   * before the helper arcs are deleted; being protected, it can be replaced in a subclass.
   */
  protected void applySubLayout(LayoutGraph graph) {
    GroupWiseStage layouter = new GroupWiseStage() ;
    layouter.setEnabled( false );
    layouter.setBoundsProvider( new MarginBoundsCalculator() );
    layouter.doLayout( graph );
  }

  /**
   * Sets data under the storage key for the duration of the core run, and for an AbstractLabeling
   * also sets mode 2 and registers the key. Afterwards the key is removed, and a previous value is
   * put back only if there was one.
   */
  protected void layoutWithKey(LayoutGraph graph, final Attributes data) {
    Attributes backup = null;
    if (storageKey != null) {
      backup = graph.getAttribute(storageKey);
      graph.setAttribute(storageKey, data);
    }
    if ( coreLayouter instanceof AbstractLabeling ) {
      final AbstractLabeling labeling = (AbstractLabeling) coreLayouter;
      labeling.setMode( (byte) 2 );
      labeling.registerKey( storageKey );
    }
    coreLayouter.doLayout( graph );
    graph.removeAttribute(storageKey);
    if (backup != null) {
      graph.setAttribute(storageKey, backup);
    }
  }

  /**
   * Receives the selection data after each layout through update.
   */
  private PartitionContext observer;

  PartitionContext getObserver() {
    return observer;
  }

  void setObserver( final PartitionContext observer ) {
    this.observer = observer;
  }

  public CoreLayouter getCoreLayouter() {
    return coreLayouter;
  }

  /**
   * A replacement that is not an AbstractLabeling skips the mode and key setup in layoutWithKey.
   */
  public void setCoreLayouter(CoreLayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public Object getStorageKey() {
    return storageKey;
  }

  /**
   * With null, layoutWithKey sets no data before the core run.
   */
  public void setStorageKey(Object storageKey) {
    this.storageKey = storageKey;
  }
}
