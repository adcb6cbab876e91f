package app.layout2;

import app.graph.Arc;
import app.graph.Node;

/**
 * Keeps the owner-to-array maps and the reverse label-to-owner maps in DefaultGraph; any layout it
 * gets must be a DefaultGraph.
 */
class LabelRegistryImpl extends LabelLayoutRegistry {

  private final DefaultGraph graph;

  /**
   * @param graph DefaultGraph
   */
  LabelRegistryImpl(final DefaultGraph graph) {
    this.graph = graph;
  }

  /**
   * @return LayoutGraph
   */
  public LayoutGraph getLayoutGraph() {
    return graph;
  }

  public void setNodeLayout(Node owner, GraphSource label) {
    final LayoutGraph lg = getLayoutGraph();

    // A label can belong to only one owner at a time.
    if (containsNodeLabel(lg, label)) {
      throw new IllegalArgumentException("NodeLabelLayout already added!");
    }

    GraphSource[] labels = getNodeLabels(lg, owner);
    if (labels == null) {
      labels = new GraphSource[0];
    }
    final GraphSource[] newLabels = new GraphSource[labels.length + 1];
    // The new array is stored before it is filled; it is the same array object, so it ends up
    // complete.
    setNodeLabels(lg, owner, newLabels);
    System.arraycopy(labels, 0, newLabels, 0, labels.length);
    newLabels[labels.length] = label;
    // The reverse map is kept in step so that containsNodeLabel rejects adding the same label
    // twice.
    putNodeLabel(lg, owner, label);
  }

  public void setEdgeLayout(Arc owner, Vertex label) {
    final LayoutGraph g = getLayoutGraph();

    // The same duplicate rule applies to edge labels.
    if (containsEdgeLabel(g, label)) {
      throw new IllegalArgumentException("EdgeLabelLayout already added!");
    }
    Vertex[] labels = getEdgeLabels(g, owner);
    if (labels == null) {
      labels = new Vertex[0];
    }
    final Vertex[] newLabels = new Vertex[labels.length + 1];
    setEdgeLabels(g, owner, newLabels);
    System.arraycopy(labels, 0, newLabels, 0, labels.length);
    newLabels[labels.length] = label;
    putEdgeLabel(g, owner, label);
  }

  /**
   * @param lg LayoutGraph
   * @param label GraphSource
   */
  private void putNodeLabel(final LayoutGraph lg, final Node owner, final GraphSource label) {
    ( (DefaultGraph) lg).labelNodes.put(label, owner);
  }

  /**
   * @param lg LayoutGraph
   * @param label GraphSource
   * @return boolean
   */
  private boolean containsNodeLabel(final LayoutGraph lg, final GraphSource label) {
    return ( (DefaultGraph) lg).labelNodes.containsKey(label);
  }

  /**
   * @param lg LayoutGraph
   * @param owner Arc
   * @param label Vertex
   */
  private void putEdgeLabel(final LayoutGraph lg, final Arc owner, final Vertex label) {
    ( (DefaultGraph) lg).labelEdges.put(label, owner);
  }

  /**
   * @param g LayoutGraph
   * @param label Vertex
   * @return boolean
   */
  private boolean containsEdgeLabel(final LayoutGraph g, final Vertex label) {
    return ( (DefaultGraph) g).labelEdges.containsKey(label);
  }

  /**
   * @param lg LayoutGraph
   * @param owner Node
   * @param labels GraphSource[]
   */
  void setNodeLabels(LayoutGraph lg, Node owner, GraphSource[] labels) {
    ( (DefaultGraph) lg).nodeLabelMap.put(owner, labels);
  }

  /**
   * @param lg LayoutGraph
   * @param owner Node
   * @return GraphSource[]
   */
  GraphSource[] getNodeLabels(LayoutGraph lg, Node owner) {
    return (GraphSource[]) ( ( (DefaultGraph) lg).nodeLabelMap.get(owner));
  }

  /**
   * @param lg LayoutGraph
   * @param label GraphSource
   */
  void unlinkNodeLabel(LayoutGraph lg, GraphSource label) {
    ( (DefaultGraph) lg).labelNodes.remove(label);
  }

  /**
   * @param g LayoutGraph
   * @param owner Arc
   * @param labels Vertex[]
   */
  void setEdgeLabels(LayoutGraph g, Arc owner, Vertex[] labels) {
    ( (DefaultGraph) g).edgeLabelMap.put(owner, labels);
  }

  /**
   * @param g LayoutGraph
   * @param owner Arc
   * @return Vertex[]
   */
  Vertex[] getEdgeLabels(LayoutGraph g, Arc owner) {
    return (Vertex[]) ( ( (DefaultGraph) g).edgeLabelMap.get(owner));
  }

  /**
   * @param g LayoutGraph
   * @param label Vertex
   */
  void unlinkEdgeLabel(LayoutGraph g, Vertex label) {
    ( (DefaultGraph) g).labelEdges.remove(label);
  }

}
