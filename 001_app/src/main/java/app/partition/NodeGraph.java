package app.partition;

import app.graph.ArcIterator;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * Conjunto de nodos y arcos de un grafo.
 */
class NodeGraph {
  /**
   * edges holds Node objects and nodes holds Arc objects. addEdge adds a node and addNode adds an
   * arc.
   */
  Bundle edges = new Bundle();
  NodeList nodes = new NodeList();
  Node current;

  void setCurrent(Node node) {
    this.current = node;
  }

  Node getCurrent() {
    return current;
  }

  void addEdge(Node node) {
    edges.addLast(node);
  }

  void addNode(Arc arc) {
    nodes.addLast(arc);
  }

  /**
   * Añade primero los nodos y después los arcos de este conjunto
   * al grafo dado.
   * @param target el grafo en el que se añadirán los nodos.
   */
  void collectInto(Graph target) {
    // The stop flag is read once. When it is set, each loop handles only its first element.
    final boolean stop = Flags.STOP_REQUESTED;
    for (NodeIterator nodeit = this.edges.newCursor(); nodeit.hasCurrent(); nodeit.next()) {
      target.reInsertNode(nodeit.getFirst());
      if (stop) {
        break;
      }
    }
    for (ArcIterator arcit = nodes.listCursor(); arcit.hasCurrent(); arcit.next()) {
      Arc arc = arcit.getNode();
      target.reInsertEdge(arc);
      if (stop) {
        return;
      }
    }
  }

  /**
   * Elimina primero los arcos y después los nodos de este conjunto
   * del grafo dado.
   * @param target el grafo del cual se eliminarán los nodos.
   */
  void removeFrom(Graph target) {
    // Arcs are removed before nodes. When the stop flag is set, only the first arc and the first
    // node are removed.
    final boolean stop = Flags.STOP_REQUESTED;
    for (ArcIterator arcit = nodes.listCursor(); arcit.hasCurrent(); arcit.next()) {
      Arc arc = arcit.getNode();
      target.removeArc(arc);
      if (stop) {
        break;
      }
    }
    for (NodeIterator nodeit = this.edges.newCursor(); nodeit.hasCurrent(); nodeit.next()) {
      target.removeNode(nodeit.getFirst());
      if (stop) {
        return;
      }
    }
  }

  /**
   * Compara el número de arcos con el número de nodos.
   * @return <code>true</code> si hay exactamente un nodo más que arcos, y <code>false</code>
   * en otros casos.
   */
  boolean isTree() {
    // This compares the node bundle edges with the arc list nodes. For example, 3 nodes and 2 arcs
    // gives true.
    return this.nodes.size() + 1 == this.edges.size();
  }

  /**
   * Asigna este conjunto a cada arco cuyo origen o destino esté marcado.
   * @param marks marcas de los nodos.
   * @param cuts mapa de arcos que recibe la asignación.
   */
  void expand(IntMap marks, CapacityMap cuts) {
    final boolean stop = Flags.STOP_REQUESTED;
    for (ArcIterator arcit = nodes.listCursor(); arcit.hasCurrent(); arcit.next()) {
      Arc arc = arcit.getNode();
      // Arcs with neither end marked are left untouched in cuts.
      if (marks.getBool(arc.getSource()) || marks.getBool(arc.getTarget())) {
        cuts.set(arc, this);
      }
      if (stop) {
        return;
      }
    }
  }

  /**
   * The cursor runs over the arcs stored in nodes, not over Node objects.
   */
  ArcIterator getNodes() {
    return nodes.listCursor();
  }
}
