/*
 * Callback pair for a GraphViews item being added or removed.
 */
package app.table.editor;

public interface ItemObserver {
  void itemAdded(GraphViews item);
  void itemRemoved(GraphViews item);
}
