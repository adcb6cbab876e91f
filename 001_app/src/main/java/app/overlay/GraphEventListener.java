package app.overlay;

import app.anim.AnimationEvent;
import app.anim.AnimationListener;

/**
 * An event listener that refreshes a graph on events of type 4.
 */
class GraphEventListener implements AnimationListener {

  /**
   * The host that created this listener.
   */
  private final EdgeConfig outer;
  /**
   * The graph refreshed on each type 4 event.
   */
  private final EditableValue graph;

  /**
   * Constructor.
   *
   * @param outer the host that created this listener.
   * @param graph the graph to refresh.
   */
  GraphEventListener(EdgeConfig outer, final EditableValue graph) {
    this.outer = outer;
    this.graph = graph;
  }

  /**
   * Refreshes the graph if the event is of type 4.
   *
   * @param e the received event
   */
  public void handle(AnimationEvent e) {
    // Other event types are ignored; only type 4 triggers a refresh.
    if (e.getType() == 4) {
      graph.refresh();
    }
  }
}
