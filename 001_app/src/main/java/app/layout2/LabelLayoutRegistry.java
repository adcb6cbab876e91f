/*
 * Base registry that keeps per-node and per-edge label arrays through abstract accessors and also
 * builds new labels. addNodeLayout and addEdgeLayout detach one label from an owner's array. The
 * create methods first ask a label model or edge cost model for the user data, then derive the
 * label's model rectangle from that data.
 */
package app.layout2;

import app.graph.Arc;
import app.graph.Node;
import app.geom.DoubleRect;

abstract class LabelLayoutRegistry implements LayoutContext {

  abstract void setNodeLabels(LayoutGraph g, Node node, GraphSource[] labels);

  /**
   * @return GraphSource[]
   */
  abstract GraphSource[] getNodeLabels(LayoutGraph g, Node node);

  abstract void unlinkNodeLabel(LayoutGraph g, GraphSource label);

  abstract void setEdgeLabels(LayoutGraph g, Arc edge, Vertex[] labels);

  /**
   * @return Vertex[]
   */
  abstract Vertex[] getEdgeLabels(LayoutGraph g, Arc edge);

  abstract void unlinkEdgeLabel(LayoutGraph g, Vertex label);

  public void addNodeLayout(Node owner, GraphSource label) {
    final LayoutGraph g = getLayoutGraph();
    final GraphSource[] labels = getNodeLabels(g, owner);
    // A missing or empty array leaves everything unchanged.
    if (labels == null || labels.length == 0) {
      return;
    }
    // The copy is one slot shorter, and only the first identical reference is skipped. Example:
    // [a, b, c] without b becomes [a, c]. If the label is absent, copying c finds no room and the
    // method returns before anything changes.
    final GraphSource[] newLabels = new GraphSource[labels.length - 1];
    boolean removed = false;
    for (int i = 0, index = 0; i < labels.length; ++i) {
      if (removed || labels[i] != label) {
        if (index < newLabels.length) {
          newLabels[index++] = labels[i];
        } else {
          return;
        }
      } else {
        // The label is unlinked as soon as it is found, before the shortened array is stored.
        unlinkNodeLabel(g, label);
        removed = true;
      }
    }
    if (removed) {
      setNodeLabels(g, owner, newLabels);
    }
  }

  public GraphSource createNodeLayout(Node owner, DoubleRect model) {
    return createNodeLayoutWithStyle(owner, model, new FreeModel());
  }

  public GraphSource createNodeLayoutWithStyle(Node owner, DoubleRect model,
                                     LabelModel strategy) {
    final LayoutGraph g = getLayoutGraph();
    NodeLabel newLabel = new NodeLabel();
    newLabel.setStrategy(strategy);
    // The user data must exist before the bounds are made, because createLabelBounds takes it as
    // input.
    Object data = strategy.toLabelValue(model, g.getNodeBox(owner));
    newLabel.setUserData(data);
    newLabel.setLabelModel(strategy.createLabelBounds(model.getBounds(), g.getNodeBox(owner), data));
    return newLabel;
  }

  public void addEdgeLayout(Arc owner, Vertex label) {
    final LayoutGraph g = getLayoutGraph();
    final Vertex[] labels = getEdgeLabels(g, owner);
    if (labels == null || labels.length == 0) {
      return;
    }
    // The same identity-based removal as for node labels, applied to the edge's array.
    final Vertex[] newLabels = new Vertex[labels.length - 1];
    boolean removed = false;
    for (int i = 0, index = 0; i < labels.length; ++i) {
      if (removed || labels[i] != label) {
        if (index < newLabels.length) {
          newLabels[index++] = labels[i];
        } else {
          return;
        }
      } else {
        unlinkEdgeLabel(g, label);
        removed = true;
      }
    }
    if (removed) {
      setEdgeLabels(g, owner, newLabels);
    }
  }

  public Vertex createEdgeLayout(Arc owner, DoubleRect model) {
    return createEdgeLayoutWithPath(owner, model, new RadialLabelPlacer(), null);
  }

  public Vertex createEdgeLayoutWithPath(Arc owner, DoubleRect model,
                                EdgeCostModel outline, EventPoint placement) {
    final LayoutGraph g = getLayoutGraph();
    EdgeLabel newLabel = new EdgeLabel();
    newLabel.setLabelStrategy(outline);
    // Polar data is computed from the requested rectangle first and then passed to placeLabel. The
    // stored model is therefore the placer's own rendering of that data.
    Object data = outline.computePolarData(model, g.getEdgeLayout(owner),
                                           g.getNodeLayout(owner.getSource()),
                                           g.getNodeLayout(owner.getTarget()));
    newLabel.setUserData(data);
    newLabel.setLabelModel(outline.placeLabel(model.getBounds(), g.getEdgeLayout(owner),
                              g.getNodeLayout(owner.getSource()),
                              g.getNodeLayout(owner.getTarget()), data));
    // A null placement keeps the EdgeLabel's default mode 0.
    if (placement != null) {
      newLabel.setPlacement(placement);
    }
    return newLabel;
  }

}
