/*
 * Groups graph nodes with the arcs inside the group (bridges) and the arcs leaving it (loops), and
 * keeps a hash set of the nodes for fast membership tests. One constructor takes ready-made arc
 * lists. The other derives both lists by walking the arcs linked to each node.
 */
package app.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import java.util.HashSet;

/**
 * Resultado de agrupar nodos de un grafo.
 * <p></p>
 * Consiste en:
 * <ul>
 * <li>Los nodos del grupo.</li>
 * <li>Los arcos entre nodos del grupo.</li>
 * <li>Los arcos que salen del grupo.</li>
 * </ul>
 * @see Graph
 */
public class ConnectivityResult {
  static final byte KIND_EMPTY = 0;
  static final byte KIND_SINGLE = 1;
  static final byte KIND_DOUBLE = 2;
  static final byte KIND_TRIPLE = 3;
  static final byte KIND_QUAD = 4;
  private final byte kind;
  private final Bundle items; // Nodos del grupo.
  private final HashSet visited; // Los mismos nodos, para búsquedas rápidas.
  private final NodeList bridges; // Arcos entre nodos del grupo.
  private final NodeList loops; // Arcos que salen del grupo.

  /**
   * Bridges may be null and then become an empty list. Loops must not be null, because its cursor
   * is read; its arcs are copied one by one into a new list.
   */
  ConnectivityResult(byte kind, Bundle items, NodeList bridges,
      NodeList loops) {
    boolean stop = Flags.STOP_REQUESTED;

    this.kind = kind;
    this.items = items;
    this.visited = new HashSet(items);
    this.bridges = (bridges == null) ? new NodeList() : bridges;
    this.loops = new NodeList();
    for (ArcIterator arcit = loops.listCursor(); arcit.hasCurrent(); arcit.next()) {
      addLoop(arcit.getNode());
      if (stop) {
        return;
      }
    }
  }

  ConnectivityResult(byte kind, Bundle items, NodeList bridges) {
    this(kind, items, bridges, new NodeList());
  }

  ConnectivityResult(Graph graph) {
    // Takes every node of the graph with kind KIND_TRIPLE and lets the next constructor sort the
    // arcs.
    this(ConnectivityResult.KIND_TRIPLE, new Bundle(graph.nodes()));
  }

  ConnectivityResult(byte kind, Bundle items) {
    final boolean stop = Flags.STOP_REQUESTED;
    this.kind = kind;
    this.items = items;
    this.visited = new HashSet(items);
    this.bridges = new NodeList();
    this.loops = new NodeList();

    HashSet loops = new HashSet();
    for (NodeIterator nodeit = items.newCursor(); nodeit.hasCurrent(); nodeit.next()) {
      Node node = nodeit.getFirst();
      for (ArcIterator arcit = node.newLinkedCursor(); arcit.hasCurrent(); arcit.next()) {
        final Arc arc = arcit.getNode();
        // Self-loops are skipped. The local set skips an arc already met from its other end, so an
        // arc joining two group nodes goes into bridges only once.
        if (arc.isLoop() || !loops.add(arc)) {
          continue;
        }
        Node other = arc.opposite(node);
        // If the stop flag was set on entry, a bridge arc is also added to loops, and the walk
        // ends after the first arc it sorts.
        if (visited.contains(other)) {
          bridges.add(arc);
          if (stop) {
            addLoop(arc);
          }
        } else {
          addLoop(arc);
        }
        if (stop) {
          return;
        }
      }
      if (stop) {
        return;
      }
    }
  }

  void addLoop(Arc arc) {
    loops.add(arc);
  }

  public Bundle getItems() {
    return items;
  }

  public NodeList getBridges() {
    return bridges;
  }

  public NodeList getLoops() {
    return loops;
  }
}
