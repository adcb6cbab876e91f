/*
 * Selects degree-one nodes whose single edge has zero weight in the edge-group map and whose
 * neighbour and constraints allow them to be placed together with that neighbour, then builds and
 * lays out one NodeCandidate per neighbour. assignLayers collects these nodes, runs
 * prepareCandidates to turn the constraint data into NodeSets keyed by node key, filters each node
 * through isLayerable, and groups the accepted nodes in group under their neighbour, remembered in
 * keys. applyLayering then calls buildGroup for each neighbour to sort the members into left,
 * upper, top and bottom lists, may insert a row at the front or the end, and lays out the
 * candidates that are not deferred. finishLayering later lays out the deferred candidates again
 * with a stage. The calls have to come in that order, because each phase reads state that the
 * previous one set: mark2, group, keys, graph1, the first and obstacles flags, and edges.
 */
package layout.ports.placement;

import layout.balanced.ChangeRecord;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.PathIterator;
import app.layout2.CoreLayouter;
import app.layout2.EventPoint;
import app.layout2.ItemList;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import app.layout2.Router;
import app.layout2.SweepItem;
import app.layout.graph.CellGrid;
import app.layout2.routing.GroupingTree;
import layout.balanced.Flags;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class UndirectedLayerer
{
  final private LayoutHost host;
  final private NodeEdgeInfoProvider nodeInfos;
  final private PhaseRunner edgeHint;

  /**
   * Set through setPendingNodes; updateNodes passes each element to the host's layerArc.
   */
  private NodeList pendingNodes;
  /**
   * Maps the key of each collected node (see keyOf) to its NodeSets. It stays null when the graph
   * carries no constraint data, and the conflict checks then report nothing.
   */
  private NodeMap graph1;
  /**
   * Created in assignLayers. It hides a member between discardNode and removeNode while that
   * member's edge is inspected.
   */
  private RouteBuilder edgeMarker;
  /**
   * Becomes true once any node is accepted. Both later phases return at once while it is false.
   */
  private boolean mark2;
  /**
   * The deferred candidates, which finishLayering lays out again. It is created only in
   * applyLayering.
   */
  private EdgeList edges;
  /**
   * Maps each neighbour node to the Bundle of accepted degree-one nodes attached to it.
   */
  private IntMap group;
  /**
   * The neighbours in the order they were first met, so applyLayering builds candidates in the
   * same order.
   */
  private Bundle keys;
  /**
   * Set when a kind -2 constraint record is seen. buildGroup combines it with the last layer
   * index.
   */
  private boolean obstacles;

  /**
   * Set when a kind 2 constraint record is seen. buildGroup combines it with layer index 0.
   */
  private boolean first;
  private Attributes mask;
  /**
   * Keys flagged through the head/tail attribute. It lives only during assignLayers and is cleared
   * at its end.
   */
  private NodeMap predecessors;

  UndirectedLayerer(LayoutHost host, PhaseRunner edgeHint, NodeEdgeInfoProvider nodeInfos, LayoutGraph layoutGraph)
  {
    // The mask is read once at construction. When it is null, isIncluded treats every arc as
    // included.
    this.mask = layoutGraph.getAttribute("y.layout.hierarchic.incremental.UndirectedLayerer.SAME_LAYER_CANDIDATE_DPKEY");
    this.host = host;
    this.edgeHint = edgeHint;
    this.nodeInfos = nodeInfos;
  }

  /**
   * First phase: it decides which nodes join a neighbour's group and fills group, keys and mark2.
   * Nothing is placed yet.
   */
  void assignLayers(LayoutGraph layoutGraph, Attributes attributes)
  {
    // Without edge groups no weight can be read, so nothing is collected and both later phases do
    // nothing.
    Attributes edgeGroups = layoutGraph.getAttribute(Flags.EDGE_GROUP_KEY);
    if (edgeGroups == null)
    {
      return;
    }
    GroupingTree grouping = new GroupingTree(layoutGraph);
    Bundle bundle = new Bundle();
    for (NodeIterator nodeCursor = layoutGraph.nodeIterator();
         nodeCursor.hasCurrent();
         nodeCursor.next())
    {
      Node node = nodeCursor.getFirst();
      int degree = node.getDegree();
      // The arc is fetched only when the node has at least one edge. For a degree-one node it is
      // the node's only arc.
      Arc orderItem = degree > 0 ? node.newLinkedCursor().getNode() : null;
      if ( ! grouping.isGroupNode(node))
      {
        // The degree test comes first, so hasZeroWeight never receives the null arc of an isolated
        // node.
        if (degree == 1 && hasZeroWeight(orderItem, edgeGroups))
        {
          bundle.add(node);
        }
      }
    }
    if ( ! bundle.isEmpty())
    {
      Attributes defaultSide = layoutGraph.getAttribute(CellGrid.LAYOUT_KEY);
      Attributes attributes2 = layoutGraph.getAttribute(Flags.EDGE_KIND_KEY);
      Attributes attributes3 = layoutGraph.getAttribute(CoreLayouter.NODE_KEY);
      Attributes attributes4 = layoutGraph.getAttribute(ItemList.ITEM_LIST);
      Attributes attributes5 = layoutGraph.getAttribute(Router.ROUTE_KEY);
      Attributes attributes6 = layoutGraph.getAttribute(Router.ROUTE_GROUP_KEY);
      // This has to run before isLayerable, which reads graph1 and predecessors through the
      // conflict checks.
      prepareCandidates(layoutGraph, bundle, attributes3);
      this.edgeMarker = new RouteBuilder(layoutGraph);
      this.group = IntMaps.newMap();
      this.keys = new Bundle();
      Bundle layered = new Bundle();
      NodeIterator nodeIterator = bundle.newCursor();
      while (nodeIterator.hasCurrent())
      {
        Node node = nodeIterator.getFirst();
        // The maps are passed in a different order than they were fetched: inside isLayerable,
        // NODE_KEY arrives as attributes, CellGrid.LAYOUT_KEY as attributes2, EDGE_KIND_KEY as
        // attributes3 and this method's own attributes as attributes4.
        if (isLayerable(node, grouping, attributes3, defaultSide, attributes2, attributes, attributes4,
            attributes5, attributes6))
        {
          layered.add(node);
          // The neighbour returned here is the group key. Several leaves on the same neighbour
          // share one Bundle, so a hub with leaves a and b yields group[hub] = {a, b}.
          Node node2 = node.newNodeEdgeCursor().getFirst();
          Bundle bundle2 = (Bundle) group.get(node2);
          if (bundle2 == null)
          {
            bundle2 = new Bundle();
            group.set(node2, bundle2);
            this.keys.add(node2);
          }
          bundle2.add(node);
          this.mark2 = true;
        }
        nodeIterator.next();
      }
      // Only the accepted nodes, not every collected one, are handed to the route builder.
      edgeMarker.reduceNodeList(layered);
    }
    grouping.release();
    // The flags were needed only by conflictsWithNeighbour during the checks above.
    predecessors = null;
  }

  // The node stays hidden while the items along its edge are collected.
  private boolean checkNeighbour(LayoutGraph layoutGraph, LabelMath placement, Node node)
  {
    boolean inValidRange;

    edgeMarker.discardNode(node, true);
    SweepItem[] items = placement.getEdgeLabels(layoutGraph, node.newLinkedCursor().getNode());
    edgeMarker.removeNode(node);
    // A null result counts as no conflict. An item whose event is open or closed makes the node
    // unfit, and buildGroup then clears the candidate's deferred flag.
    if (items != null)
    {
      for (int i = 0; i < items.length; ++i)
      {
        EventPoint event = items[i].getEvent();
        inValidRange = event.isOpen();
        if (inValidRange)
        {
          return false;
        }
        boolean isClosed = event.isClosed();
        if (isClosed)
        {
          return false;
        }
      }
    }
    return true;

  }

  /**
   * Turns the ConstraintSource records and the sequence-constraint graph into a NodeSets per
   * collected node key, and sets first, obstacles and predecessors.
   */
  private void prepareCandidates(LayoutGraph layoutGraph, Bundle bundle, Attributes attributes)
  {
    Attributes predDefaults = layoutGraph.getAttribute(ConstraintSource.KEY);
    Attributes edgeMarkers = layoutGraph.getAttribute(SequenceConstraintHandler.MEMENTO_KEY);
    // With neither source present, graph1 stays null and every lookup in it is skipped later.
    if (predDefaults == null && edgeMarkers == null)
    {
      return;
    }

    // Each collected node starts with an empty set, so a later graph1.get returns non-null exactly
    // for collected keys.
    this.graph1 = IntMaps.newIndexedMap();
    for (NodeIterator nodeCursor = bundle.newCursor();
         nodeCursor.hasCurrent();
         nodeCursor.next())
    {
      Object key = keyOf(nodeCursor.getFirst(), attributes);
      this.graph1.set(key, new NodeSets(null));
    }
    if (predDefaults != null)
    {
     // The per-graph value is itself a map from node key to a list of records.
     Attributes attributes23 = (Attributes) predDefaults.get(layoutGraph);
     if (attributes23 != null)
     {
       NodeIterator nodeCursor = layoutGraph.nodeIterator();
       while (nodeCursor.hasCurrent())
       {
         Node node2 = nodeCursor.getFirst();
         Object key = keyOf(node2, attributes);
         EdgeList edges = (EdgeList) attributes23.get(key);
         if (edges != null)
         {
           PathIterator edgeCursor = edges.listCursor();
           while (edgeCursor.hasCurrent())
           {
             IntProperty current = (IntProperty) edgeCursor.getCurrent();
             if (current instanceof ChangeRecord)
             {
               ChangeRecord edgeDep = (ChangeRecord) current;
               Object node=edgeDep.getValue();
               NodeSets set1 =(NodeSets)graph1.get(key);
               NodeSets set2 = (NodeSets)graph1.get(node);
               // The kind flags are set for every record, even when neither end is a collected
               // node.
               if (edgeDep.getKind() == 2)
               {
                 first = true;
               }
               if (edgeDep.getKind() == -2)
               {
                 obstacles = true;
               }
               if (set1 != null || set2 != null)
               {
                 // A non-zero kind marks the whole set of each collected end, so
                 // isBlockedByCandidate later rejects that node whatever its neighbour.
                 if (edgeDep.getKind() != 0)
                 {
                   if (set1 !=null)
                   {
                     NodeSets.markAll(set1, true);
                   }
                   if (set2 != null)
                   {
                     NodeSets.markAll(set2, true);
                   }
                 }
                 else
                 {
                   // Kind 0 links the two ends: each collected end records the other's key, and
                   // conflictsWithNeighbour accepts that entry only when it is the node's own
                   // neighbour.
                   if (set1 != null)
                   {
                     set1.addNode(node);
                   }
                   if (set2 != null)
                   {
                     set2.addNode(key);
                   }
                 }
               }
             }
             edgeCursor.next();
           }
         }
         nodeCursor.next();
       }
     }
    }

    if (edgeMarkers != null)
    {
      Graph graph = (Graph) edgeMarkers.get(layoutGraph);
      if (graph != null)
      {
        // map resolves a layout key to a node of the constraint graph.
        Map map = (Map) graph.getAttribute(SequenceConstraintKeys.ID_2_NODE_KEY).get(null);
        Attributes attributes32 = graph.getAttribute(SequenceConstraintKeys.HEAD_TAIL_KEY);
        Map map2 = new HashMap();
        for (NodeIterator nodeIterator = layoutGraph.nodeIterator();
              nodeIterator.hasCurrent(); nodeIterator.next())
        {
          Object first3 = keyOf(nodeIterator.getFirst(), attributes);
          // map2 inverts that lookup, so the source and target of each constraint arc can be
          // turned back into layout keys.
          map2.put(map.get(first3), first3);
        }
        for (ArcIterator arcCursor3 = graph.arcIterator();
             arcCursor3.hasCurrent();
             arcCursor3.next())
        {
          Arc arc = arcCursor3.getNode();
          Object o = map2.get(arc.getSource());
          Object o2 = map2.get(arc.getTarget());
          // The source's set records the target with false, and the target's set records the
          // source with true. Ends that are not collected nodes have no set and are skipped.
          NodeSets set1 = (NodeSets) graph1.get(o);
          if (set1 != null)
          {
            set1.addNode(o2, false);
          }
          NodeSets set2 =(NodeSets)graph1.get(o2);
          if (set2 != null)
          {
            set2.addNode(o, true);
          }
        }
        if (attributes32 != null)
        {
          NodeIterator nodeCursor = graph.nodeIterator();
          while (nodeCursor.hasCurrent())
          {
            Node node2 = nodeCursor.getFirst();
            Object value = attributes32.get(node2);
            // Any Boolean value, true or false, flags the key. Other values and null are ignored.
            if (Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value))
            {
              if (this.predecessors == null)
              {
                this.predecessors = IntMaps.newIndexedMap();
              }
              this.predecessors.setBool(map2.get(node2), true);
            }
            nodeCursor.next();
          }
        }
      }
    }
  }

  /**
   * Applies the acceptance tests in order and returns false at the first one that fails. The leaf
   * may join its neighbour only when the neighbour is a plain node of degree above one in the same
   * group parent, the edge has no same-side port pair and no group or candidate data, and no
   * constraint ties the leaf elsewhere.
   */
  private boolean isLayerable(Node node, GroupingTree hint, Attributes attributes, Attributes attributes2, Attributes attributes3, Attributes attributes4, Attributes attributes5, Attributes attributes6, Attributes attributes7)
  {
    Node node2;
    Arc arc = node.newLinkedCursor().getNode();
    node2 = arc.opposite(node);
    // Two leaves joined to each other have no hub to attach to.
    if (node2.getDegree() == 1)
    {
      return false;
    }
    if (hint.isGroupNode(node2))
    {
      return false;
    }
    if (hint.parentOf(node) != hint.parentOf(node2))
    {
      return false;
    }
    if (hasLabels(arc))
    {
      return false;
    }
    if (isBlockedEdge(arc))
    {
      return false;
    }
    // When this map exists, a node without an EdgeKind entry is rejected, as is any entry whose
    // kind is not 0.
    if (attributes4 != null)
    {
      EdgeKind expectedFlags = (EdgeKind)attributes4.get(node);
      if (expectedFlags == null || expectedFlags.kind != 0)
      {
        return false;
      }
    }
    // A non-empty route collection on the arc, or a non-empty item list on the node, rejects the
    // node without running the remaining checks.
    if ( ! (hasCollectionValue(arc, attributes6) || hasCollectionValue(arc, attributes7) || hasPositiveWeight(node, attributes5)))
    {
      if (assignToGroupCheck(node, node2, attributes2))
      {
        return false;
      }
      if (hasDifferentRank(node, node2, attributes3))
      {
        return false;
      }
      if (isBlockedByCandidate(node, node2, attributes))
      {
        return false;
      }
      if (conflictsWithNeighbour(node, node2, attributes))
      {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * True only when both ends carry constraints and both lie on the south side (isLast) or both on
   * the north side (isFirst). A null end gives false.
   */
  private boolean hasLabels(Arc arc)
  {
    EdgeDirection edgeInfo = nodeInfos.getEdgeInfo(arc);
    PortConstraint sourceConstraint = edgeInfo.getSourcePortConstraint();
    PortConstraint targetConstraint = edgeInfo.getTargetPortConstraint();
    if (sourceConstraint != null && targetConstraint != null)
    {
      boolean strong = sourceConstraint.isLast() && targetConstraint.isLast();
      boolean weak = sourceConstraint.isFirst() && targetConstraint.isFirst();
      return (strong || weak);
    }
    return false;
  }

  /**
   * Reports a conflict when either end is flagged in predecessors, or when the node's set names
   * any key other than its own neighbour's.
   */
  private boolean conflictsWithNeighbour(Node node, Node node2, Attributes attributes)
  {
    if (this.graph1 != null)
    {
      Object key = keyOf(node, attributes);
      NodeSets set = (NodeSets) this.graph1.get(key);
      if (set != null)
      {
        Object key2 = keyOf(node2, attributes);
        if (predecessors != null && (predecessors.getBool(key2) || predecessors.getBool(key)))
        {
          return true;
        }
        EdgeList edges55 = set.nodes();
        if (edges55 != null)
        {
          PathIterator edgeCursor = edges55.listCursor();
          while (edgeCursor.hasCurrent())
          {
            Object current = edgeCursor.getCurrent();
            // Keys are compared by reference. For a set of [key2] the check passes, while [key2,
            // k3] fails when k3 is reached.
            if (current != key2)
            {
              return true;
            }
            edgeCursor.next();
          }
        }
        EdgeList edges26 = set.unmarked();
        if (edges26 != null)
        {
          PathIterator edgeCursor2 = edges26.listCursor();
          while (edgeCursor2.hasCurrent())
          {
            Object current2 = edgeCursor2.getCurrent();
            if (current2 != key2)
            {
              return true;
            }
            edgeCursor2.next();
          }
        }
      }
    }
    return false;
  }

  /**
   * A set that has been marked whole always blocks the node. Otherwise every marked entry has to
   * be the neighbour's key.
   */
  private boolean isBlockedByCandidate(Node node, Node node2, Attributes attributes)
  {
    boolean first366;

    if (graph1 != null)
    {
      Object key = keyOf(node, attributes);
      NodeSets set = (NodeSets) graph1.get(key);
      if (set != null)
      {
        first366 = NodeSets.isMarkedAll(set);
        if (first366)
        {
          return true;
        }
        Object key2 = keyOf(node2, attributes);
        EdgeList edges = set.marked();
        if (edges != null)
        {
          PathIterator edgeCursor = edges.listCursor();
          while (edgeCursor.hasCurrent())
          {
            if (key2 != edgeCursor.getCurrent())
            {
              return true;
            }
            edgeCursor.next();
          }
        }
      }
    }
    return false;
  }

  /**
   * Any source or target group, or any candidate list at either end, excludes the edge.
   */
  private boolean isBlockedEdge(Arc arc)
  {
    EdgeDirection edgeInfo = nodeInfos.getEdgeInfo(arc);
    if (edgeInfo.getSourceGroup() == null && edgeInfo.getTargetGroup() == null
        && edgeInfo.getSourceCandidates() == null && edgeInfo.getTargetCandidates() == null)
    {
      return false;
    }
    return true;
  }

  /**
   * The check is asymmetric: when the node has no rank it passes, but a ranked node beside an
   * unranked neighbour fails, and two ranks fail unless compareTo returns 0.
   */
  private static boolean hasDifferentRank(Node node, Node node2, Attributes attributes)
  {
    if (attributes != null)
    {
      Rank rank = (Rank) attributes.get(node);
      Rank rank2 = (Rank) attributes.get(node2);
      if (rank != null)
      {
        if (rank2 != null)
        {
          return rank.compareTo(rank2) != 0;
        }
        return true;
      }
      return false;
    }
    return false;
  }

  private static boolean assignToGroupCheck(Node node, Node node2, Attributes attributes)
  {
    if (attributes != null)
    {
      Object value = attributes.get(node);
      Object value2 = attributes.get(node2);
      if (value != null)
      {
        // Compares by identity, so two equal but distinct values still count as different. A null
        // value on the node always passes.
        return value != value2;
      }
      return false;
    }
    return false;
  }

  /**
   * The edge's weight has to be exactly 0.0 for the node to be collected.
   */
  private static boolean hasZeroWeight(Arc arc, Attributes attributes)
  {
    return attributes.getDouble(arc) == 0.0;
  }

  private static boolean hasCollectionValue(Arc arc, Attributes attributes)
  {
    // The attribute is looked up twice, and the cast assumes the stored value is a Collection.
    return attributes != null && attributes.get(arc) != null && !((Collection) attributes.get(arc)).isEmpty();
  }

  private static boolean hasPositiveWeight(Node node, Attributes attributes)
  {
    return attributes != null && attributes.get(node) != null && ((ItemList) attributes.get(node)).size() > 0;
  }

  /**
   * Second phase: it builds one candidate per neighbour in keys order, adds missing rows, applies
   * the candidates, and lays out the ones that are not deferred.
   */
  void applyLayering(LayoutGraph layoutGraph, Rows layerInfoMap)
  {
    if ( ! mark2)
    {
      return;
    }
    EdgeList edges = new EdgeList();
    this.edges = new EdgeList();
    Attributes protectedNodes = layoutGraph.getAttribute(CoreLayouter.NODE_KEY);
    LabelMath placement = LabelMath.forGraph(layoutGraph);

    // These local flags shadow the fields first and obstacles. Here first2 means a front row is
    // needed and first means an end row is needed.
    boolean first = false;
    boolean first2=false;

    for (NodeIterator nodeCursor = this.keys.newCursor();
         nodeCursor.hasCurrent();
         nodeCursor.next())
    {
      Node node = nodeCursor.getFirst();
      Bundle bundle = (Bundle) group.get(node);
      if (bundle != null)
      {
        NodeCandidate candidate = buildGroup(layoutGraph, layerInfoMap, placement, protectedNodes, node, bundle);
        // Each candidate is attached to the row found at its own layer index.
        NodeCandidate.attachTo(candidate, layerInfoMap, layerInfoMap.get(NodeCandidate.getLayer(candidate).getIndex()));
        if ((!NodeCandidate.getBottomEdges(candidate).isEmpty()) && (NodeCandidate.getRowA(candidate) == null))
        {
          first2 = true;
        }
        if ((!NodeCandidate.getTopEdges(candidate).isEmpty()) && (NodeCandidate.getRowB(candidate) == null))
        {
          first = true;
        }

        edges.add(candidate);
        if (NodeCandidate.isDeferred(candidate))
        {
          this.edges.add(candidate);
        }
      }
    }
    Row row = null;
    if (first2)
    {
      // The front row is inserted before the end row. The end row's position then reads size()
      // after that first insert, so it lands after every existing row.
      row = layerInfoMap.insert((byte) 0, 0);
    }
    Row row2 = null;
    if (first)
    {
      row2 = layerInfoMap.insert((byte) 0, layerInfoMap.size());
    }
    // Only missing rows are filled, and a row that was not created stays null.
    if ((first2) || (first))
    {
      PathIterator edgeCursor = edges.listCursor();
      while (edgeCursor.hasCurrent())
      {
        NodeCandidate candidate = (NodeCandidate) edgeCursor.getCurrent();
        if (candidate != null)
        {
          if (NodeCandidate.getRowA(candidate) == null)
          {
            NodeCandidate.setRowA(candidate, row);
          }
          if (NodeCandidate.getRowB(candidate) == null)
          {
            NodeCandidate.setRowB(candidate, row2);
          }
        }
        edgeCursor.next();
      }
    }

      // Each candidate is applied before any of them is laid out.
      PathIterator nodeCursor = edges.listCursor();
      while (nodeCursor.hasCurrent())
      {
        ((NodeCandidate) nodeCursor.getCurrent()).apply(layoutGraph);

        nodeCursor.next();
      }

    // Deferred candidates are skipped here and laid out by finishLayering.
    nodeCursor = edges.listCursor();
    while (nodeCursor.hasCurrent())
    {
      NodeCandidate candidate = (NodeCandidate) nodeCursor.getCurrent();
      if (!NodeCandidate.isDeferred(candidate))
      {
        candidate.layout(layoutGraph, layerInfoMap, null);
      }
      nodeCursor.next();
    }
    // The row hooks run once after all candidates are placed, in the order prepare, flush, finish.
    edgeHint.prepareRows(layerInfoMap);
    edgeHint.flushRows(layerInfoMap);
    edgeHint.finishRows(layerInfoMap);
  }

  /**
   * Third phase: it relies on applyLayering having run while mark2 was true, because this.edges is
   * created only there.
   */
  void finishLayering(LayoutGraph layoutGraph, Rows layerInfoMap, LayoutStage stage)
  {
    if ( ! mark2)
    {
      return;
    }
    if (this.edges.isEmpty())
    {
      return;
    }
    PathIterator edgeCursor1 = this.edges.listCursor();
    while (edgeCursor1.hasCurrent())
    {
      NodeCandidate candidate = (NodeCandidate) edgeCursor1.getCurrent();
      // Each candidate is reset first, so its earlier layout does not carry over into the layout
      // with the stage.
      candidate.reset();
      candidate.layout(layoutGraph, layerInfoMap, stage);
      edgeCursor1.next();
    }
    // prepareRows is not called again here, only flush and finish.
    this.edgeHint.flushRows(layerInfoMap);
    this.edgeHint.finishRows(layerInfoMap);
  }

  /**
   * Reads the same-layer candidate flag of the arc from the mask.
   */
  private boolean isIncluded(Arc arc)
  {
    return mask == null || mask.getBool(arc);
  }

  /**
   * Sorts every member of a neighbour's bundle into one of four lists. Constraint links go first,
   * then port constraints through assignToGroup, and then a fallback pass. The candidate stays
   * deferred only if every left and upper member passes checkNeighbour.
   */
  private NodeCandidate buildGroup(LayoutGraph layoutGraph, Rows layerInfoMap, LabelMath placement, Attributes protectedNodes, Node node, Bundle bundle)
  {
    boolean first2;
    NodeCandidate candidate = new NodeCandidate(this, node, layerInfoMap, null);
    int index = NodeCandidate.getLayer(candidate).getIndex();
    // sub is set only for the last layer when a kind -2 record exists, and proper only for layer 0
    // when a kind 2 record exists.
    boolean sub = (obstacles) && (index == layerInfoMap.size() - 1);
    boolean proper = (first) && (index == 0);
    HashSet set = new HashSet();
    NodeIterator cursor=bundle.newCursor();
    while (cursor.hasCurrent())
    {
      Node member = cursor.getFirst();
      edgeMarker.discardNode(member, true);
      Arc arc = member.newLinkedCursor().getNode();
      // The set belongs to the member, but the three tests below look in it for the hub node's
      // key.
      NodeSets nodeSets = graph1 != null ? (NodeSets) graph1.get(keyOf(member, protectedNodes)) : null;
      boolean incl = isIncluded(arc);
      if (isFlagged(node, protectedNodes, nodeSets))
      {
        // A linked member goes to the smaller of the left and upper lists. On a tie it goes to
        // upper, so left 1 and upper 1 puts the member in upper.
        if (NodeCandidate.getLeftEdges(candidate).size() < NodeCandidate.getUpperEdges(candidate).size())
        {
          NodeCandidate.getLeftEdges(candidate).add(member);
        }
        else
        {
          NodeCandidate.getUpperEdges(candidate).add(member);
        }
        set.add(member);
      }
      else if ((incl) && (isMarked(node, protectedNodes, nodeSets)))
      {
        NodeCandidate.getLeftEdges(candidate).add(member);
        set.add(member);
        candidate.recordEdge(member);
      }
      else if ((incl) && (isInGroupList(node, protectedNodes, nodeSets)))
      {
        NodeCandidate.getUpperEdges(candidate).add(member);
        set.add(member);
        candidate.recordEdge(member);
      }
      else if (assignToGroup(member, candidate, proper, sub, incl))
      {
        // Members that assignToGroup could not place are left for the fallback pass below.
        set.add(member);
      }
      edgeMarker.removeNode(member);
      cursor.next();
    }
    // Fallback pass: an included member first fills an empty upper list and then an empty left
    // list. After that the layer flags choose, and otherwise top and bottom are balanced.
    NodeIterator nodeCursor = bundle.newCursor();
    while (nodeCursor.hasCurrent())
    {
      Node node2 = nodeCursor.getFirst();
      boolean contains = set.contains(node2);
      if (!contains)
      {
        edgeMarker.discardNode(node2, true);
        Arc arc = node2.newLinkedCursor().getNode();
        edgeMarker.removeNode(node2);
        boolean incl = isIncluded(arc);
        if ((incl) && (NodeCandidate.getUpperEdges(candidate).isEmpty()))
        {
          NodeCandidate.getUpperEdges(candidate).add(node2);
        }
        else if ((incl) && (NodeCandidate.getLeftEdges(candidate).isEmpty()))
        {
          NodeCandidate.getLeftEdges(candidate).add(node2);
        }
        else if ((sub) && (proper))
        {
          NodeCandidate.getUpperEdges(candidate).add(node2);
        }
        else if (sub)
        {
          NodeCandidate.getBottomEdges(candidate).add(node2);
        }
        else if (proper)
        {
          NodeCandidate.getTopEdges(candidate).add(node2);
        }
        else if (NodeCandidate.getTopEdges(candidate).size() > NodeCandidate.getBottomEdges(candidate).size())
        {
          // Top 2 against bottom 1 goes to bottom. On a tie, such as 1 and 1, it goes to top.
          NodeCandidate.getBottomEdges(candidate).add(node2);
        }
        else
        {
          NodeCandidate.getTopEdges(candidate).add(node2);
        }
      }
      nodeCursor.next();
    }
    // The candidate starts out deferred. The upper list is checked only if every left member
    // passed.
    NodeCandidate.setDeferred(candidate, true);
    NodeIterator leftCursor = NodeCandidate.getLeftEdges(candidate).newCursor();
    while (leftCursor.hasCurrent())
    {
      first2 = checkNeighbour(layoutGraph, placement, leftCursor.getFirst());
      if (!first2)
      {
        NodeCandidate.setDeferred(candidate, false);
        break;
      }
      leftCursor.next();
    }
    if (NodeCandidate.isDeferred(candidate))
    {
      NodeIterator upperCursor = NodeCandidate.getUpperEdges(candidate).newCursor();
      while (upperCursor.hasCurrent())
      {
        first2 = checkNeighbour(layoutGraph, placement, upperCursor.getFirst());
        if (!first2)
        {
          NodeCandidate.setDeferred(candidate, false);
          break;
        }
        upperCursor.next();
      }
    }
    return candidate;
  }

  /**
   * Places a member by its port constraints: pc1 is the constraint at the neighbour's end and pc2
   * the one at the member's own end. The parameters are, in order, the layer-0 flag, the
   * last-layer flag and the inclusion flag, and false means the member was not placed.
   */
  private boolean assignToGroup(Node path, NodeCandidate candidate, boolean first, boolean second, boolean third)
  {
    Arc arc2 = path.newLinkedCursor().getNode();
    EdgeDirection edgeInfo = nodeInfos.getEdgeInfo(arc2);
    PortConstraint pc1 = arc2.getSource() == path ? edgeInfo.getTargetPortConstraint() : edgeInfo.getSourcePortConstraint();
    PortConstraint pc2 = arc2.getSource() == path ? edgeInfo.getSourcePortConstraint() : edgeInfo.getTargetPortConstraint();
    // A null constraint or an any-side constraint counts as unspecified.
    boolean pc1specified = pc1 != null && !pc1.isAnySide();
    boolean pc2specified = pc2 != null && !pc2.isAnySide();
    if (!pc1specified && !pc2specified)
    {
      return false;
    }
    // Only the member's end is constrained: last goes to bottom unless at layer 0, first goes to
    // top unless at the last layer, leading goes to upper, and anything else falls to left.
    if (!pc1specified)
    {
      if (!third && (pc2.isTrailing() || pc2.isLeading()))
      {
        return false;
      }
      if (pc2.isLast() && !first)
      {
        NodeCandidate.getBottomEdges(candidate).add(path);
        return true;
      }
      if (pc2.isFirst() && !second)
      {
        NodeCandidate.getTopEdges(candidate).add(path);
        return true;
      }
      if (pc2.isLeading())
      {
        NodeCandidate.getUpperEdges(candidate).add(path);
        candidate.recordEdge(path);
        return true;
      }
      NodeCandidate.getLeftEdges(candidate).add(path);
      candidate.recordEdge(path);
      return true;
    }
    // Only the neighbour's end is constrained, and the mapping is mirrored: last goes to top,
    // first goes to bottom, leading goes to left, and anything else falls to upper.
    if (!pc2specified)
    {
      if (!third && (pc1.isTrailing() || pc1.isLeading()))
      {
        return false;
      }
      if (pc1.isLast() && !second)
      {
        NodeCandidate.getTopEdges(candidate).add(path);
        return true;
      }
      if (pc1.isFirst() && !first)
      {
        NodeCandidate.getBottomEdges(candidate).add(path);
        return true;
      }
      if (pc1.isLeading())
      {
        NodeCandidate.getLeftEdges(candidate).add(path);
        candidate.recordEdge(path);
        return true;
      }
      NodeCandidate.getUpperEdges(candidate).add(path);
      candidate.recordEdge(path);
      return true;
    }
    // Both ends trailing, or both leading: the layer flags pick top or bottom first. Otherwise the
    // smaller list wins, with ties going to top.
    boolean proper = pc1.isTrailing() && pc2.isTrailing() || pc1.isLeading() && pc2.isLeading();
    if (proper)
    {
      if (first)
      {
        NodeCandidate.getTopEdges(candidate).add(path);
        return true;
      }
      else if (second)
      {
        NodeCandidate.getBottomEdges(candidate).add(path);
        return true;
      }
      else if (NodeCandidate.getBottomEdges(candidate).size() < NodeCandidate.getTopEdges(candidate).size())
      {
        NodeCandidate.getBottomEdges(candidate).add(path);
        return true;
      }
      else
      {
        NodeCandidate.getTopEdges(candidate).add(path);
        return true;
      }
    }
    // For example, pc1 last with pc2 first goes to top unless the candidate is in the last layer.
    if (!second && (pc1.isLast() && !pc2.isLast() || pc1.isTrailing() && pc2.isFirst() || pc1.isLeading() && pc2.isFirst()))
    {
      NodeCandidate.getTopEdges(candidate).add(path);
      return true;
    }
    if (!first && (pc1.isFirst() && !pc2.isFirst() || pc1.isTrailing() && pc2.isLast() || pc1.isLeading() && pc2.isLast()))
    {
      NodeCandidate.getBottomEdges(candidate).add(path);
      return true;
    }
    // Mixed trailing and leading ends are placed only when the arc is included. Any other
    // combination returns false.
    if (third && pc1.isTrailing() && pc2.isLeading())
    {
      NodeCandidate.getUpperEdges(candidate).add(path);
      candidate.recordEdge(path);
      return true;
    }
    if (third && pc1.isLeading() && pc2.isTrailing())
    {
      NodeCandidate.getLeftEdges(candidate).add(path);
      candidate.recordEdge(path);
      return true;
    }
    return false;
  }

  /**
   * Uses equals on the linked list, unlike the reference comparisons in the conflict checks.
   */
  private boolean isFlagged(Node node, Attributes protectedNodes, NodeSets first)
  {
    if (first != null && NodeSets.getLinked(first) != null)
    {
      Object key = keyOf(node, protectedNodes);
      PathIterator c = NodeSets.getLinked(first).listCursor();
      while (c.hasCurrent())
      {
        Object current =  c.getCurrent();
        if (current.equals(key))
        {
          return true;
        }
        c.next();
      }
    }
    return false;
  }

  /**
   * True when the key is among the set's unmarked entries. buildGroup then puts the member into
   * the left list.
   */
  private boolean isMarked(Node node, Attributes protectedNodes, NodeSets nodeSets)
  {
    if (nodeSets != null)
    {
      Object key = keyOf(node, protectedNodes);
      if (nodeSets.containsUnmarked(key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the key is among the set's marked entries. buildGroup then puts the member into the
   * upper list.
   */
  private boolean isInGroupList(Node node, Attributes protectedNodes, NodeSets nodeSets)
  {
    if (nodeSets != null)
    {
      Object key = keyOf(node, protectedNodes);
      if (nodeSets.containsMarked(key))
      {
        return true;
      }
    }
    return false;
  }

  void updateNodes(LayoutGraph layoutGraph)
  {
    if (pendingNodes != null)
    {
      ArcIterator arcIterator = pendingNodes.newCursor();
      while (arcIterator.hasCurrent())
      {
        host.layerArc(layoutGraph, nodeInfos, arcIterator.getNode());
        arcIterator.next();
      }
    }
  }

  /**
   * Copies the source's layer only into a target that has none and is a NodeView. Any other target
   * stays unchanged.
   */
  static private void copyLabelIfMissing(PortInfo labelItem, PortInfo labelItem1)
  {
    if (labelItem1.getLayer() != null && labelItem.getLayer() == null)
    {
      if (labelItem instanceof NodeView)
      {
        ((NodeView) labelItem).setGeometry(labelItem1.getLayer());
      }
    }
  }

  /**
   * A node that has no entry in the map, or any node when the map is null, is its own key, so
   * graph1 lookups fall back to node identity.
   */
  static private Object keyOf(Node node, Attributes keyMap)
  {
    return keyMap != null && keyMap.get(node) != null ? keyMap.get(node) : node;
  }


  /**
   * Static accessors give other classes in the package access to the layerer's private fields.
   */
  static NodeEdgeInfoProvider getNodeInfos(UndirectedLayerer undirectedLayerer)
  {
    return undirectedLayerer.nodeInfos;
  }

  static RouteBuilder getEdgeMarker(UndirectedLayerer undirectedLayerer)
  {
    return undirectedLayerer.edgeMarker;
  }

  static void copyLabel(PortInfo labelItem, PortInfo labelItem2)
  {
    copyLabelIfMissing(labelItem, labelItem2);
  }

  static LayoutHost getHost(UndirectedLayerer undirectedLayerer)
  {
    return undirectedLayerer.host;
  }

  static NodeList getPendingNodes(UndirectedLayerer undirectedLayerer)
  {
    return undirectedLayerer.pendingNodes;
  }

  /**
   * Returns the list it stores, so the call can be used inside an expression.
   */
  static NodeList setPendingNodes(UndirectedLayerer undirectedLayerer, NodeList nodeList)
  {
    undirectedLayerer.pendingNodes = nodeList;
    return nodeList;
  }
}
