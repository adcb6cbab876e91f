/*
 * Listens for graph events and, for the listed type codes only, asks GraphContext to refresh
 * everything tied to its context. Every other type is ignored.
 */
package app.graph.group;

import app.graph.GraphEvent;
import app.graph.GraphListener;

class GraphEventAdapter implements GraphListener {

  private final GraphContext context;

  GraphEventAdapter(final GraphContext context) {
    this.context = context;
  }

  public void onGraphEvent(final GraphEvent e) {
    switch (e.getType()) {
      case 0:
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
        GraphContext.refreshAll(this.context);
        break;
      default:
        break;
    }
  }
}
