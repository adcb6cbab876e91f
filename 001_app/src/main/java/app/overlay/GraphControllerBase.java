/*
 * Base for controllers that rebuild and lay out a layout graph. runLayout clears the graph, lets
 * the subclass fill it in doLayout, and applies the current layouter settings, all within one
 * beginUpdate/endUpdate pair. It then has each element update itself. Subclasses supply the graphs
 * and the copying and restoring of nodes and arcs.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Node;
import app.graph.PathIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutWrapper;
import app.layout2.balanced.BalancedLayouter;

public abstract class GraphControllerBase {

  private CoreLayouter settings = createDefaultSettings();

  protected GraphControllerBase() {
  }

  // === Layout settings

  public CoreLayouter getSettings() {
    return settings;
  }

  public void setSettings(final CoreLayouter layouter) {
    settings = layouter;
  }

  // === Layout

  protected CoreLayouter createDefaultSettings() {
    BalancedLayouter flags = new BalancedLayouter();
    flags.setCompact(true);
    flags.setSpacing(5.0);
    flags.setOrthogonal(true);
    flags.setDirected(true);
    return flags;
  }

  public void runLayout() {
    LayoutGraph base = getLayoutGraph();
    base.beginUpdate();
    try {
      resetGraph(base);
      doLayout();
      applySettings();
    } finally {
      base.endUpdate();
    }
    // This runs only after endUpdate, and only when no exception escaped.
    finishElements();
  }

  protected void applySettings() {
    CoreLayouter instance = getSettings();
    if (instance != null) {
      LayoutGraph base = getLayoutGraph();
      // The layout is skipped when the graph already reports one, and also when no layouter is
      // set.
      if (!base.hasLayout()) {
        applyLayout(base, instance);
      }
    }
  }

  void applyLayout(LayoutGraph base, CoreLayouter settings) {
    LayoutSettings actions = new LayoutSettings();
    actions.setAnimated(true);
    actions.apply(base, new LayoutWrapper(settings));
  }

  protected void finishElements() {
    PathIterator f = getLayoutGraph().elements();
    while (f.hasNext()) {
      OverlayElement e = (OverlayElement) f.current();
      if (e instanceof Coordinate) {
        ((Coordinate) e).flush();
      }
      e.update();
      f.advance();
    }
  }

  // === Abstract methods

  public abstract LayoutGraph getGraph();

  public abstract LayoutGraph getLayoutGraph();

  protected abstract void doLayout();

  public abstract Node copyNode(Node node);

  public abstract Node restoreNode(Node node);

  public abstract Arc copyEdge(Arc edge);

  public abstract Arc restoreEdge(Arc edge);

  // === Helpers

  void resetGraph(LayoutGraph base) {
    base.clear();
  }

}
