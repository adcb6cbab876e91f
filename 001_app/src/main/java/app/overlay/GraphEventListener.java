package app.overlay;

import app.events.ChangeEvent;
import app.events.ChangeListener;

/**
 * An event listener that refreshes a graph on events of type 4.
 */
class GraphEventListener implements ChangeListener {

  /**
   * The host that created this listener.
   */
  private final GraphHost outer;
  /**
   * The graph refreshed on each type 4 event.
   */
  private final LayoutGraph graph;

  /**
   * Constructor.
   *
   * @param outer the host that created this listener.
   * @param graph the graph to refresh.
   */
  GraphEventListener(GraphHost outer, final LayoutGraph graph) {
    this.outer = outer;
    this.graph = graph;
  }

  /**
   * Refreshes the graph if the event is of type 4.
   *
   * @param e the received event
   */
  public void onEvent(ChangeEvent e) {
    // Other event types are ignored; only type 4 triggers a refresh.
    if (e.getType() == 4) {
      graph.refresh();
    }
  }
}
