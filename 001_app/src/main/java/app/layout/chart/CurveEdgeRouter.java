package app.layout.chart;

import app.graph.route.NodeBox;
import app.layout2.BendPointLayout;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;

/**
 * A layout stage for curve edge routing.
 */
public class CurveEdgeRouter extends DelegatingLayouter {

  /**
   * Key to obtain edge layout descriptors (of type <code>NodeBox</code>).
   */
  public final static Object curveLayoutDescriptorKey =
      "y.layout.router.CurveRoutingStage.CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Scope identifier.
   */
  public static final byte SCOPE_ALL = 0;

  /**
   * Scope identifier.
   */
  public static final byte SCOPE_EDGES = 2;

  /**
   * Scope identifier.
   */
  public static final byte SCOPE_NODES = 4;

  // the scope to which the algorithm is currently applied
  private byte scope = SCOPE_ALL;
  // the data provider key
  private Object dataProviderKey = CoreLayouter.SELECTED_EDGES_KEY;
  // the default data provider key
  private Object defaultDataProviderKey = CoreLayouter.SELECTED_NODES_KEY;
  // the default layout descriptor
  private NodeBox defaultCurveEdgeLayoutDescriptor;
  // forwarded to the edge settings of the bend router
  private boolean preferHorizontal;
  // forwarded to the node layout setting of the bend router
  private boolean orthogonal;



  /**
   * Creates a new instance of CurveEdgeRouter. By default, the scope is configured to be
   * <code>SCOPE_ALL</code> and the data provider key and the default data provider key are
   * respectively set to <code>CoreLayouter.SELECTED_EDGES_KEY</code> (the edges of
   * <code>SCOPE_EDGES</code>) and <code>CoreLayouter.SELECTED_NODES_KEY</code> (the nodes of <code>SCOPE_NODES</code>). Both <code>preferHorizontal</code>
   * and <code>orthogonal</code> are enabled.
   * 
   * @param coreLayouter the core layouter of this stage.
   */
  public CurveEdgeRouter(CoreLayouter coreLayouter) {
    super(coreLayouter);
    defaultCurveEdgeLayoutDescriptor = new NodeBox();
    preferHorizontal = true;
    orthogonal = true;
  }

  /**
   * Returns the scope to which this CurveEdgeRouter is applied.
   * Possible values are: <code>SCOPE_ALL, SCOPE_EDGES, and SCOPE_NODES</code>.
   * 
   * @return the scope to which the algorithm is currently applied.
   */
  public byte getScope() {
    return scope;
  }

  /**
   * Sets the scope to which this CurveEdgeRouter should be applied.
   * Possible values are: <code>SCOPE_ALL, SCOPE_EDGES, and SCOPE_NODES</code>.
   * 
   * @param scope the new scope for the CurveEdgeRouter.
   * 
   * @throws IllegalArgumentException if the given <code>scope</code> is not an allowed value.
   */
  public void setScope(byte scope) {
    // Only the three scope constants are accepted; any other byte is rejected and the current
    // scope is left unchanged.
    switch (scope) {
      case SCOPE_ALL:
      case SCOPE_EDGES:
      case SCOPE_NODES:
        this.scope = scope;
        break;
      default:
        throw new IllegalArgumentException("Not a valid scope: " + scope);
    }
  }

  /**
   * Returns the data provider key of this CurveEdgeRouter.
   * 
   * @return the data provider key.
   */
  public Object getDataProviderKey() {
    return dataProviderKey;
  }

  /**
   * Sets the data provider key of this CurveEdgeRouter.
   * 
   * @param key the data provider key.
   * 
   * @throws IllegalArgumentException iff the argument is <code>null</code>.
   */
  public void setDataProviderKey(Object key) {
    if (key == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    this.dataProviderKey = key;
  }

  /**
   * Returns the default data provider key of this CurveEdgeRouter.
   * 
   * @return the default data provider key.
   */
  public Object getDefaultDataProviderKey() {
    return defaultDataProviderKey;
  }

  /**
   * Sets the default data provider key of this CurveEdgeRouter.
   * 
   * @param key the default data provider key.
   * 
   * @throws IllegalArgumentException iff the argument is <code>null</code>.
   */
  public void setDefaultDataProviderKey(Object key) {
    if (key == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    defaultDataProviderKey = key;
  }

  /**
   * Returns the default curve edge layout descriptor.
   *
   * @return the default curve edge layout descriptor.
   */
  public NodeBox getDefaultCurveEdgeLayoutDescriptor() {
    return defaultCurveEdgeLayoutDescriptor;
  }

  /**
   * Sets the default curve edge layout descriptor.
   *
   * @param defaultCurveEdgeLayoutDescriptor the default curve edge layout descriptor.
   *
   * @throws IllegalArgumentException iff the given <code>NodeBox</code> is
   * <code>null</code>.
   */
  public void setDefaultCurveEdgeLayoutDescriptor(NodeBox
      defaultCurveEdgeLayoutDescriptor) {
    if (defaultCurveEdgeLayoutDescriptor == null) {
      throw new IllegalArgumentException("The given default curve edge layout descriptor is null."
          );
    }
    this.defaultCurveEdgeLayoutDescriptor = defaultCurveEdgeLayoutDescriptor;
  }

  /**
   * flag forwarded to the edge settings of the bend router.
   */
  public boolean isPreferHorizontal() {
    return preferHorizontal;
  }

  /**
   * @see #isPreferHorizontal()
   */
  public void setPreferHorizontal(boolean preferHorizontal) {
    this.preferHorizontal = preferHorizontal;
  }

  /**
   * flag forwarded to the node layout setting of the bend router.
   */
  public boolean isOrthogonal() {
    return orthogonal;
  }

  /**
   * @see #isOrthogonal()
   */
  public void setOrthogonal(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }


  public boolean canLayout(LayoutGraph layoutGraph) {
    return true;
  }

  public void doLayout(LayoutGraph layoutGraph) {
    // The core layouter runs first, and routing is skipped only afterwards when there are no
    // edges.
    layoutCore(layoutGraph);

    // do nothing if there are no edges
    if (layoutGraph.edgeCount() == 0) {
      return;
    }

    final RoutingCallback callback = new RoutingCallback(this, layoutGraph);

    // The bend router is bypassed only when both the source and target data providers are
    // registered.
    if (layoutGraph.getAttribute(LayoutKeys.SOURCE_KEY) != null
      && layoutGraph.getAttribute(LayoutKeys.TARGET_KEY) != null) {
      // both keys registered: run the callback directly
      callback.doLayout(layoutGraph);
    } else {
      // otherwise run the callback through a bend router
      BendPointLayout router = new BendPointLayout();

      // preferHorizontal controls both edge layout and the use of existing edge bends in the bend
      // router.
      router.setEdgeLayoutEnabled(isPreferHorizontal());
      router.setUseEdgeBends(isPreferHorizontal());
      router.setNodeLayoutEnabled(isOrthogonal());

      // Label flipping and edge clipping are switched off so the callback receives the paths
      // unchanged.
      router.setFlipLabels(false);
      router.setClipEdges(false);

      router.setCoreLayouter(callback);


      router.doLayout(layoutGraph);
    }
  }

  /**
   * Gives same-package code access to the scope without going through the public getter.
   */
  static byte readScope(final CurveEdgeRouter router) {
    return router.scope;
  }

}
