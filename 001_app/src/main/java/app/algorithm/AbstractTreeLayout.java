package app.algorithm;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.Arc;
import app.layout.tree.BaseTreeLayouter;
import app.layout.tree.LayoutStrategy;
import app.layout2.LayoutGraph;

/**
 * Base class of tree layout configurations.
 * <p>
 * Subclasses override {@link #initLayoutData()} to assign layout
 * strategies to the nodes of the graph before the layouter runs.
 */
abstract class AbstractTreeLayout {
  /**
   * Predefined layout configurations.
   */
  public static final AbstractTreeLayout ROOT_LAYOUT = new SingleLayerStep();
  /**
   * These shared instances keep the graph, layouter and node data in fields during a run, so one
   * instance must not run two layouts at once.
   */
  public static final AbstractTreeLayout LEAF_LAYOUT = new LeafLayout();
  public static final AbstractTreeLayout FIXED_SPACING = new FixedSpacingLayout();
  public static final AbstractTreeLayout ROOT_SHIFT = new FirstHalfLayerStep();
  public static final AbstractTreeLayout BINARY_FLIP = new BinaryTreeSwapLayout();
  public static final AbstractTreeLayout BINARY_LAYOUT = new BinaryTreeLayout();
  public static final AbstractTreeLayout EVEN_SPLIT = new EvenSplitLayout();

  protected LayoutGraph graph;
  protected BaseTreeLayouter layouter;
  protected IntMap nodeData;

  /**
   * Helper constructor.
   */
  protected AbstractTreeLayout() {
  }

  /**
   * Set layout data for the given node data.
   *
   * @param n the node
   * @param data the data to assign
   */
  protected void setNodeData(Node n, LayoutStrategy data) {
    // nodeData is created in initLayoutData, so this may only be called from there or later.
    nodeData.set(n, data);
  }

  /**
   * Assign the given node and all children ones.
   *
   * @param n the parent node
   * @param data the values to assign
   */
  protected void setNodeAndChildrenData(Node n, LayoutStrategy data) {
    setNodeData(n, data);
    setChildrenData(n, data);
  }

  /**
   * Assign all children of the given node with the applied data.
   *
   * @param n the parent node
   * @param data the values to assign
   */
  protected void setChildrenData(Node n, LayoutStrategy data) {
    Arc a = n.getFirstOut();

    while (a != null) {
      // The recursion covers the whole subtree below n, so the stack depth grows with the tree's
      // height.
      setNodeAndChildrenData(a.getTarget(), data);
      a = a.nextOut();
    }
  }

  /**
   * Run the layout on the given graph descriptor.
   *
   * @param layouter the layouter to interface
   * @param g the LayoutGraph representing the values of this partition
   */
  public final void doLayoutOn(BaseTreeLayouter layouter, LayoutGraph g) {
    prepareLayout(layouter, g);

    try {
      // This uses the field set by prepareLayout, not g itself, because subclasses may replace
      // graph during initLayoutData.
      layouter.doLayout(graph);
    }
    finally {
      // The data is removed even when the layout throws, so no map or label mapper is left on the
      // graph.
      removeLayoutData(graph);
    }

    // The fields are cleared only after the layout returns normally; if it throws, they keep the
    // last graph and layouter.
    this.layouter = null;
    graph = null;
  }

  /**
   * Setup all required data stores for the layouter.
   * <p>
   * This method registers the node data map and the label mapper
   * at the graph.
   */
  protected void initLayoutData() {
    // The map is registered before subclasses assign strategies, and the label mapper reads it
    // through this layout.
    nodeData = graph.createDataMap();
    graph.putData(BaseTreeLayouter.DATA_MAP_KEY, nodeData);
    graph.putData(BaseTreeLayouter.LABEL_MAPPER_KEY, new NodeLabelMapper(this));
  }

  /**
   * Store graph and layouter and initialize the layout data unless the
   * graph is empty.
   */
  public void prepareLayout(BaseTreeLayouter layouter, LayoutGraph gr) {
    graph = gr;
    this.layouter = layouter;

    // For an empty graph no data is registered, and removeLayoutData still runs and copes with the
    // missing map.
    if (gr.getNodeCount() == 0)
      return;

    initLayoutData();
  }

  /**
   * Remove all previously set data from the graph again.
   * The method removes the data map and the label mapper.
   */
  public static void removeLayoutData(Graph g) {
    Attributes map = g.getAttributes(BaseTreeLayouter.DATA_MAP_KEY);

    if (map != null) {
      // Only an IntMap is disposed of as a data map, but both keys are removed in every case.
      if (map instanceof IntMap) {
        g.removeDataMap((IntMap) map);
      }
    }

    g.remove(BaseTreeLayouter.DATA_MAP_KEY);
    g.remove(BaseTreeLayouter.LABEL_MAPPER_KEY);
  }
}
