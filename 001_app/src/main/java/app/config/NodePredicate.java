package app.config;

/**
 * A condition on a node, an edge or another item of a graph.
 */
public interface NodePredicate {
  boolean test(Object item);
}
