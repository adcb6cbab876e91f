package app.overlay;

import app.graph.GraphEvent;
import app.graph.GraphListener;

class GraphEventHandler implements GraphListener {
  private final GraphView view;

  // Resets the view's handle when an event of type 5 concerns its key
  public void onGraphEvent(GraphEvent evt) {
    int type = evt.getType();

    // The event source must not be null here, because equals is called on it.
    if (type == 5) {
      Object src = evt.getSource();

      if (src.equals(GraphView.currentHandle(view).getKey())) {
        GraphView.resetHandle(view);
      }
    }
  }

  GraphEventHandler(GraphView graphView) {
    view = graphView;
  }
}
