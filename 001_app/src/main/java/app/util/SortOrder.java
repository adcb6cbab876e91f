package app.util;

/**
 * A comparator that gives an order to sort by ({@link app.layout.tree} orders children with one).
 */
public interface SortOrder {
}
