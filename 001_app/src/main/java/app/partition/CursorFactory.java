package app.partition;

import app.graph.Graph;
import app.graph.NodeIterator;

/**
 * Construye un iterador de nodos para un gráfico dado.
 * @see Graph
 */
public interface CursorFactory {
  /**
   * Crea un iterador de nodos.
   * @param graph el gráfico para el cual se crea el iterador.
   */
  NodeIterator createCursor(Graph graph);
}
