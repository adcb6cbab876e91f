package app.graph.route;

/**
 * Notified once for each CellListener that is inserted or removed.
 */
public interface CellListenerHolder
{
  void onInsert(CellListener node);
  void onRemove(CellListener node);
}
