package app.layout2.routing;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * This layout algorithm does nothing.
 *
 */
class NullLayout implements CoreLayouter {

  /**
   * @see app.layout2.CoreLayouter#canLayout(LayoutGraph)
   */
  public boolean canLayout(LayoutGraph graph) {
    // Accepts any graph, since doLayout leaves it unchanged.
    return true;
  }

  /**
   * @see app.layout2.CoreLayouter#doLayout(LayoutGraph)
   */
  public void doLayout(LayoutGraph graph) {
  }
}
