package app.config;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.graph.Slot;

/**
 *  Hides nodes and edges of a graph and restores them later. Hidden elements are kept in
 *  internal queues.
 *
 *
 * @see Graph
 * @see NodeList
 */
public class RouteBuilder {

  /**
   * the graph which the builder will affect.
   */
  private Graph graph;
  /**
   * the edges hidden by this builder.
   */
  protected NodeList edges;
  /**
   * the nodes hidden by this builder.
   */
  protected Bundle nodes;
  /**
   * if true, elements are removed and inserted again; otherwise they are detached and
   * re-inserted.
   */
  private boolean frozen = true;
  /**
   *  Create a builder object attached to the given graph.
   *
   *
   * @param  graph  A graph object to which this builder will be attached.
   *
   * @see           Graph
   */
  public RouteBuilder(Graph graph) {
    this.graph = graph;
    edges = new NodeList();
    nodes = new Bundle();
  }


  /**
   *  Sets the frozen state. A frozen builder detaches elements instead of removing them.
   *
   *
   * @param flag the new value of the flag.
   */
  public void setFrozen(final boolean flag) {
    // The field holds the inverse of the public flag: setFrozen(true) stores false, which selects
    // detach and re-insert. The field starts true, so a new builder removes and inserts, and
    // isFrozen() returns false.
    frozen = !flag;
  }

  /**
   *  Returns the frozen state.
   *
   * @return the value of the frozen flag.
   */
  public boolean isFrozen() {
    return !frozen;
  }

  /**
   *  Hide all nodes of the graph, together with their edges.
   *
   * @see #removeNode
   */
  public void removeEdgesOfAllNodes() {
    NodeIterator cursor = graph.nodes();
    while (cursor.hasCurrent()) {
      removeNode(cursor.getFirst());
      cursor.next();

      // The static cancel flag is checked after each node. On cancellation the remaining nodes
      // stay in the graph and those already hidden stay hidden.
      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Hide all edges of the graph.
   *
   */
  public void removeAllEdges() {
    ArcIterator cursor = graph.edges();
    while (cursor.hasCurrent()) {
      deleteEdge(cursor.getNode());
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Hide every edge of the graph for which {@code isLoop()} holds.
   *
   */
  public void removeMarkedEdges() {
    ArcIterator cursor = graph.edges();
    while (cursor.hasCurrent()) {
      try {
        if (cursor.getNode().isLoop()) {
          deleteEdge(cursor.getNode());
        }
      } catch (final ClassCastException exception) {
        throw exception;


      }
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }

  /**
   *  Prune the underlying graph. Hide all marked edges and all parallel edges.
   *
   *
   * @see #removeMarkedEdges
   * @see #removeParallelEdges
   */
  public void pruneGraph() {
    // Loops go first, so they are already gone when one arc per neighbour is chosen below.
    removeMarkedEdges();
    removeParallelEdges();
  }


  /**
   *  Hide all but one of the parallel edges which may exist between pairs of nodes. A temporary
   *  map obtained from the graph records, per neighbour, the edge that is kept.
   *
   */
  public void removeParallelEdges() {
    Arc last = null;
    ArcIterator cursor;
    NodeIterator nodeCursor;
    // Maps each neighbour to the first arc seen from the current node. Entries are reset after
    // each node so they never carry over into the next node's pass.
    IntMap neighbours = graph.newIntMap();
    Arc edge;
    Node other;
    Node node;
    boolean cloning = true;
    nodeCursor = graph.nodes();
    while (nodeCursor.hasCurrent()) {
      node = nodeCursor.getFirst();
      if (AbstractFilter.ENABLED) {
        return;
      }
      cursor = node.newLinkedCursor();
      while (cursor.hasCurrent()) {
        edge = cursor.getNode();
        // Arcs are grouped only by opposite(node), so arcs in either direction to the same
        // neighbour count as parallel.
        other = edge.opposite(node);

        last = (Arc) neighbours.get(other);
        if (AbstractFilter.ENABLED) {
          break;
        }
        // Meeting the recorded arc again leaves it in place. Any other arc to a recorded neighbour
        // is hidden.
        if (last == edge) {
          // this edge is the one kept for the neighbour
        } else if (last == null) {
          neighbours.set(other, edge);

          if (AbstractFilter.ENABLED) {
            break;
          }

        } else {
          deleteEdge(edge);
        }
        cursor.next();

        if (AbstractFilter.ENABLED) {
          break;
        }
      }
      // clear the neighbour entries again before the next node
      cursor = node.newLinkedCursor();
      cloning = false;
      // Two-step loop: one pass stores the current arc in last, and the next clears that arc's
      // neighbour entry and advances. Each neighbour still has its kept arc in this list, so every
      // entry set above is reset.
      while (true) {
        if (cloning) {
          other = last.opposite(node);
          neighbours.set(other, null);
          cursor.next();
          if (AbstractFilter.ENABLED) {
            break;
          }
          cloning = false;
          continue;
        }
        if (!cursor.hasCurrent()) {
          break;
        }
        last = cursor.getNode();
        cloning = true;
      }
      nodeCursor.next();

      if (AbstractFilter.ENABLED) {
        break;
      }
    }
    // The map is handed back to the graph that issued it.
    graph.freeIntMap(neighbours);
  }


  /**
   *  Restore all queued nodes and then all queued edges.
   *
   * @see #removeQueuedNodes
   * @see #removeQueuedEdges
   */
  public void restoreAll() {
    // Nodes go back before arcs so that each restored arc finds its end nodes in the graph.
    removeQueuedNodes();
    removeQueuedEdges();
  }

  /**
   * Same as {@link #restoreAll()}.
   */
  public void reduceGraph() {
    restoreAll();
  }


  /**
   *  Take every node from the node queue and restore those which are not part of the graph.
   *
   *
   * @see #removeQueuedEdges
   */
  public void removeQueuedNodes() {
    Node node;
    while (nodes.isEmpty() == false) {
      // pollLast takes the most recently queued node first, undoing hides in reverse order. A node
      // already in the graph is only dropped from the queue.
      node = nodes.pollLast();
      if (graph.containsNode(node) == false) {
        restoreNode(node);

        if (AbstractFilter.ENABLED) {
          break;
        }
      }
    }
  }


  /**
   *  Take every edge from the edge queue and restore those which are not part of the graph.
   *
   *
   * @see #removeQueuedNodes
   */
  public void removeQueuedEdges() {
    Arc arc;
    while (edges.isEmpty() == false) {
      arc = edges.tailElement();
      if (graph.containsArc(arc) == false) {
        restoreEdge(arc);

        if (AbstractFilter.ENABLED) {
          break;
        }
      }
    }
  }


  /**
   *  Hide all edges attached to this node and then the node itself. The hidden elements are
   *  queued so that they can be restored later. Depending on the frozen flag they are removed
   *  from or detached from the graph.
   *
   */
  public void removeNode(Node node) {
    Arc edge;
    boolean frozen = this.frozen;
    Arc next;
    edge = node.getFirstIn();
    while (edge != null) {
      // The next arc is read before this one leaves the graph, so the walk never follows links of
      // an arc that is gone.
      next = edge.getNextTarget();
      edges.add(edge);
      if (frozen) {
        graph.removeArc(edge);
      } else {
        graph.removeArc(edge);
      }
      edge = next;

      // On cancellation the method returns before the node itself is hidden; arcs already taken
      // out stay out.
      if (AbstractFilter.ENABLED) {
        return;
      }
    }

    edge = node.getFirstOut();
    while (edge != null) {
      next = edge.getNextSource();
      edges.add(edge);
      if (frozen) {
        graph.removeArc(edge);
      } else {
        graph.removeArc(edge);
      }
      edge = next;

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    // The node goes last, after the arcs listed from it.
    nodes.add(node);
    if (frozen) {
      graph.removeNode(node);
    } else {
      graph.removeNode(node);
    }
  }


  /**
   *  Hide an edge: it is queued and then removed from or detached from the graph, depending on
   *  the frozen flag.
   *
   *
   * @see #restoreEdge
   */
  public void deleteEdge(Arc edge) {
    // Removing pairs with insertArc and detaching pairs with reInsertEdge in restoreEdge. Both
    // sides choose by the current value of the flag.
    edges.add(edge);
    if (frozen) {
      graph.removeArc(edge);
    } else {
      graph.removeArc(edge);
    }
  }

  /**
   * Hide a list of edges from the graph.
   *
   * @param edgeList a list of edges.
   * @see #deleteEdge
   */
  public void deleteEdgeList(final NodeList edgeList) {
    Slot slot = edgeList.firstSlot();
    while (slot != null) {
      deleteEdge((Arc) slot.getValue());
      // Slots are walked from firstSlot through getPrev.
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }

  /**
   * Restore the given nodes which are not part of the graph and drop all nodes of the graph from
   * the node queue. If enabled, queued edges between nodes of the graph which touch a restored
   * node are restored as well.
   *
   * @param nodeList the list to be reduced.
   * @param isDeletionModeEnabled if true also restore the affected edges.
   */
  public void reduceNodeList(final Bundle nodeList, final boolean isDeletionModeEnabled) {
    Bundle copy = new Bundle();
    Slot slot = nodeList.firstSlot();
    while (slot != null) {
      Node node = (Node) slot.getValue();
      // A node outside every graph was hidden. It is restored and remembered in copy.
      if (node.getGraph() == null) {
        restoreNode(node);
        copy.add(node);
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    // The mask is sized after the restore loop, so the node count already includes the restored
    // nodes.
    IntMap mask = IntMaps.ofBooleans(new boolean[graph.nodeCount()]);
    slot = copy.firstSlot();
    while (slot != null) {
      mask.setBool(slot.getValue(), true);
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    // Every queued node now in the graph is dropped, not only those restored above.
    slot = nodes.firstSlot();
    while (slot != null) {
      if (((Node) slot.getValue()).getGraph() == graph) {
        nodes.removeSlot(slot);
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    if (isDeletionModeEnabled == false) {
      return;
    }
    // An arc is restored and leaves the queue only when both end nodes are in the graph and at
    // least one was restored by this call.
    slot = edges.firstSlot();
    while (slot != null) {
      Arc edge = (Arc) slot.getValue();
      if (edge.getSource().getGraph() == graph) {
        if (edge.getTarget().getGraph() == graph) {
          if (mask.getBool(edge.getTarget()) || mask.getBool(edge.getSource())) {
            edges.removeSlot(slot);
            restoreEdge(edge);
          }
        }
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Discard a node from this builder. It is restored if it is not part of the graph and removed
   *  from the node queue. If enabled, queued edges connecting the node with a node of the graph
   *  are restored and removed from the edge queue.
   *
   * @param isDeletionModeEnabled if true also restore the attached edges.
   * @see #discardEdge
   */
  public void discardNode(final Node node, final boolean isDeletionModeEnabled) {
    if (node.getGraph() == null) {
      restoreNode(node);
    }
    nodes.remove(node);
    if (isDeletionModeEnabled == false) {
      return;
    }
    Arc arc;
    Slot slot = edges.firstSlot();
    while (slot != null) {
      arc = (Arc) slot.getValue();
      // Only arcs with this node at one end and a graph node at the other are restored.
      if (arc.getSource() == node && arc.getTarget().getGraph() == graph
          || arc.getTarget() == node && arc.getSource().getGraph() == graph) {
        edges.removeSlot(slot);
        restoreEdge(arc);
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   * Restore a previous known node, by adding it back to the graph.
   *
   * @param node the node to restore.
   */
  protected void restoreNode(final Node node) {
    // insertNode undoes removeNode and reInsertNode undoes detachNode; the flag picks which.
    if (frozen) {
      graph.reInsertNode(node);
    } else {
      graph.reInsertNode(node);
    }
  }


  /**
   *  Discard an edge from this builder. It is restored if it is not part of the graph and
   *  removed from the edge queue.
   *
   * @param arc the edge to discard.
   * @see #discardNode
   */
  public void discardEdge(final Arc arc) {
    // An arc outside every graph is put back. One already present is only dropped from the queue.
    if (arc.getGraph() == null) {
      restoreEdge(arc);
    }
    edges.remove(arc);
  }


  /**
   *  Hide all the edges from the cursor's current position on. Edges <em>behind</em> the
   *  cursor's current position are not removed.
   *
   *
   */
  public void deleteEdgesFrom(ArcIterator cursor) {
    // The cursor is not rewound, so arcs before its position are kept.
    while (cursor.hasCurrent()) {
      deleteEdge(cursor.getNode());
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *	Hide the nodes the given cursor points at, together with their edges.
   *
   *
   */
  public void deleteEdgesOfNodes(NodeIterator cursor) {
    while (cursor.hasCurrent()) {
      removeNode(cursor.getFirst());
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Hide all items provided by the cursor. The cursor may return nodes and arcs; anything else
   *  causes a ClassCastException.
   *
   *
   * @see #deleteEdgesFrom
   */
  public void deleteItems(PathIterator iterator) {
    Object temp;
    while (iterator.hasCurrent()) {
      temp = iterator.getCurrent();
      // A node is hidden together with its arcs; an arc is hidden alone.
      if (temp instanceof Node) {
        removeNode((Node) temp);
      } else if (temp instanceof Arc) {
        deleteEdge((Arc) temp);
      } else {
        throw new ClassCastException("Node or Edge expected");
      }
      iterator.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Insert all edges of the cursor into the given graph, together with any of their end nodes
   *  which are missing from it.
   *
   *
   * @param graph the graph to insert the edges into.
   * @param cursor the edges to insert.
   */
  public static void addMissingEndpoints(Graph graph, ArcIterator cursor) {
    Arc arc;
    // The cursor is rewound first, so all arcs are inserted whatever its position.
    cursor.rewind();
    while (cursor.hasCurrent()) {
      arc = cursor.getNode();
      // End nodes go in before the arc, which needs both in the graph.
      if (graph.containsNode(arc.getSource()) == false) {
        graph.reInsertNode(arc.getSource());
      }
      if (graph.containsNode(arc.getTarget()) == false) {
        graph.reInsertNode(arc.getTarget());
      }
      // Arcs already present are skipped, so an arc repeated in the cursor is inserted once.
      if (graph.containsArc(arc) == false) {
        graph.reInsertEdge(arc);
      }
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }

  /**
   * Remove the given edges from the graph, and their end nodes once these have no edges left.
   *
   * @param graph the graph to prune.
   * @param cursor the edges to remove.
   */
  public static void pruneEdgesAndNodes(final Graph graph, final ArcIterator cursor) {
    Arc arc;
    cursor.rewind();
    while (cursor.hasCurrent()) {
      arc = cursor.getNode();
      // An arc already gone is skipped, but its end nodes are still checked.
      if (graph.containsArc(arc)) {
        graph.removeArc(arc);
      }
      // An end node is removed once it has no arcs left. A node that still has other arcs stays.
      if (arc.getSource().getDegree() == 0) {
        graph.removeNode(arc.getSource());
      }
      if (arc.getTarget().getDegree() == 0) {
        graph.removeNode(arc.getTarget());
      }
      cursor.next();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }


  /**
   *  Return the graph attached to this builder.
   *
   *
   * @see               #RouteBuilder(Graph)
   */

  public Graph getGraph() {
    return graph;
  }


  /**
   * Restore a previous known edge, by adding it back to the graph.
   *
   * @param arc the edge to restore.
   */
  protected void restoreEdge(final Arc arc) {
    if (frozen) {
      graph.reInsertEdge(arc);
    } else {
      graph.reInsertEdge(arc);
    }
  }


  /**
   *  Restore the given edges which are not part of the graph and remove them from the edge
   *  queue.
   *
   */
  public void reduceEdgeList(final NodeList l) {
    Slot slot;
    final NodeList spare = new NodeList();
    slot = l.firstSlot();
    while (slot != null) {
      final Arc edge = (Arc) slot.getValue();
      // An arc outside every graph is restored and remembered in spare. Arcs already present are
      // ignored.
      if (edge.getGraph() == null) {
        restoreEdge(edge);
        spare.add(edge);
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    // The mask is sized after restoring, so arcCount includes the arcs just put back.
    final CapacityMap mask = IntMaps.ofBooleanList(new boolean[graph.arcCount()]);
    slot = spare.firstSlot();
    while (slot != null) {
      mask.setBool(slot.getValue(), true);
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
    // Only arcs restored above leave the queue; other queued arcs stay.
    slot = edges.firstSlot();
    while (slot != null) {
      final Arc edge = (Arc) slot.getValue();
      if (edge.getGraph() == graph) {
        if (mask.getBool(edge)) {
          edges.removeSlot(slot);
        }
      }
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }

  /**
   * Hide all nodes of the given list, together with their edges.
   *
   * @param nodeList the nodes to hide.
   */
  public void reduceNodeList(final Bundle nodeList) {
    // Unlike the two-argument reduceNodeList, this one hides the nodes instead of restoring them.
    Slot slot = nodeList.firstSlot();
    while (slot != null) {
      removeNode((Node) slot.getValue());
      slot = slot.getPrev();

      if (AbstractFilter.ENABLED) {
        return;
      }
    }
  }

  /**
   * Get the nodes iterator.
   *
   * @return the nodes iterator.
   */
  public NodeIterator nodeIterator() {
    return nodes.newCursor();
  }

  /**
   * Get the edges iterator.
   *
   * @return the edges iterator.
   */
  public ArcIterator edgeIterator() {
    return edges.listCursor();
  }
}
