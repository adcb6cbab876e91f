/*
 * Static helpers: runTask builds a GraphWalker from the context, edge end, level limit and
 * duplicate flag, and walks the items with the given EdgeOperations. The create methods wrap
 * collections in EdgeOperations implementations that can be passed to runTask.
 */
package app.overlay;

import app.graph.group.GraphContext;
import java.util.Collection;

class PathFactory {

  /**
   * Private, so the class is never instantiated.
   */
  private PathFactory() {
    super();
  }

  static void runTask(final GraphContext context, final Collection items, final byte edgeEnd,
    final int maxLevels, final boolean filterDuplicates, final EdgeOperations code) {
    new GraphWalker(context, edgeEnd, maxLevels, filterDuplicates).walk(items, code);
  }

  static EdgeOperations createListView(final Collection listView) {
    return new NodeCollector(listView);
  }

  static EdgeOperations createIndexedPair(final Collection listView0, final Collection listView1, final int index) {
    return new CollectingListener(listView0, listView1, index);
  }

  static EdgeOperations createPair(final Collection listView0, final Collection listView1) {
    return new PairVisitor(listView0, listView1);
  }
}
