package app.layout2.chart;

import app.graph.route.AbstractLabeling;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;

/**
 * Routes the edges of a graph around its nodes: its core layouter is the library's router
 * ({@link AbstractLabeling}), run through its binder ({@link ChartBinder}), so that edge ends with
 * an active port constraint keep their places. The options' mode and key choose the edges routed.
 */
public class ChartLayouter extends DelegatingLayouter {
  /** The graph attribute the marks of the edges to route are read under in the selected-edges scope. */
  public static final Object CHART_KEY = CoreLayouter.SELECTED_EDGES_KEY;

  private ChartOptions options = new ChartOptions();
  private final ChartBinder binder = new ChartBinder();

  public ChartLayouter() {
    super(new AbstractLabeling());
    binder.setCoreLayouter(getCoreLayouter());
  }

  public void setOptions(ChartOptions options) {
    this.options = options;
  }

  public void setMode(byte mode) {
    options.setMode(mode);
  }

  public void setKey(Object key) {
    options.setKey(key);
  }

  public byte getMode() {
    return options.getMode();
  }

  /**
   * The key the marks of the routed edges (mode 4: nodes) are read under: the options' key, else
   * the router's default for the mode.
   */
  public Object getKey() {
    if (options.getKey() != null)
      return options.getKey();
    return options.getMode() == AbstractLabeling.SCOPE_AT_SELECTED_NODES ? CoreLayouter.SELECTED_NODES_KEY
        : CoreLayouter.SELECTED_EDGES_KEY;
  }

  public CoreLayouter getBinder() {
    return binder;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    if (getCoreLayouter() instanceof AbstractLabeling) {
      AbstractLabeling router = (AbstractLabeling) getCoreLayouter();
      byte mode = options.getMode();
      router.setScope(mode == AbstractLabeling.SCOPE_SELECTED_EDGES || mode == AbstractLabeling.SCOPE_AT_SELECTED_NODES
          ? mode : AbstractLabeling.SCOPE_ALL_EDGES);
      if (options.getKey() != null)
        router.registerKey(options.getKey());
    }
    binder.setCoreLayouter(getCoreLayouter());
    binder.doLayout(graph);
  }
}
