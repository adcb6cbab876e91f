package app.graph.route;

/**
 * Notified once for each NodeBox2 that is inserted or removed.
 */
public interface ChangeListener2
{
  void onInsert(NodeBox2 node);
  void onRemove(NodeBox2 node);
}
