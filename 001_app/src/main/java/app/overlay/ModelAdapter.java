package app.overlay;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;

/**
 * One data provider over a node map and an edge map: nodes are looked up in the first, every
 * other key in the second.
 */
final class ModelAdapter implements Attributes {
  private final Attributes nodes;
  private final Attributes edges;

  ModelAdapter(Attributes nodes, Attributes edges) {
    this.nodes = nodes;
    this.edges = edges;
  }

  private Attributes of(Object key) {
    return key instanceof Node ? nodes : edges;
  }

  public Object get(Object key) { return of(key).get(key); }
  public int getInt(Object key) { return of(key).getInt(key); }
  public double getDouble(Object key) { return of(key).getDouble(key); }
  public boolean getBool(Object key) { return of(key).getBool(key); }
}
