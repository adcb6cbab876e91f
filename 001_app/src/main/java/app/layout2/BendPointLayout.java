package app.layout2;

import java.util.ArrayList;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * A CoreLayouterHolder that stores the label boxes of the graph
 * relative to the node centers before the core layouter runs
 * and applies them again afterwards.
 */
public class BendPointLayout
    implements CoreLayouterHolder
{
  /**
   * Indicates if node label boxes should be stored before layout.
   */
  private boolean nodeLayoutEnabled = false;

  /**
   * Indicates if edge label boxes should be stored before layout.
   */
  private boolean edgeLayoutEnabled = true;

  /**
   * Indicates if node routes should be applied after layout.
   */
  private boolean useNodeBends = false;

  /**
   * Indicates if node routes should be centered on node center.
   */
  private boolean centerNodes = false;

  /**
   * Indicates if edge routes should be applied after layout.
   */
  private boolean useEdgeBends = true;

  /**
   * Indicates if edge routes should be centered on source node center.
   */
  private boolean centerBends = false;

  /**
   * Indicates if stored edge label boxes are reset to the
   * default orientation, keeping their position.
   */
  private boolean flipLabels = true;

  /**
   * Indicates if stored edge label boxes are passed to
   * LayoutUtil.flip before they are applied.
   */
  private boolean clipEdges = true;

  /**
   * Indicates if stored node label boxes are reset to the
   * default orientation, keeping their position.
   */
  private boolean flipPorts = false;

  private Attributes nodeFilter;

  private Attributes edgeFilter;

  /**
   * The temporary attached node label routes.
   */
  private IntMap nodeBendStore;

  /**
   * The temporary attached edge label routes.
   */
  private CapacityMap edgeBendStore;

  /**
   * The wrapped core layouter.
   */
  private CoreLayouter nextLayouter;

  public void setCoreLayouter(CoreLayouter nextLayouter) {
    this.nextLayouter = nextLayouter;
  }

  public CoreLayouter getCoreLayouter() {
    return nextLayouter;
  }

  /**
   * Runs the wrapped layouter between storing and re-applying label boxes. With no wrapped
   * layouter nothing happens, not even storing.
   */
  public void doLayout(LayoutGraph graph) {
    if (nextLayouter != null) {
      // Boxes are stored only if at least one kind is enabled; applyBends still runs and returns
      // early when neither store attribute is present.
      if (getEdgeLayoutEnabled() || getNodeLayoutEnabled()) {
        computeBends(graph);
      }
      nextLayouter.doLayout(graph);
      // Stored boxes must be applied before restoreBends removes the attributes they are read
      // from.
      applyBends(graph);
      // Only the maps this instance created are removed and recycled, so maps supplied beforehand
      // by the caller stay on the graph.
      restoreBends(graph);
    }
  }

  public boolean getClipEdges() {
    return clipEdges;
  }

  public void setClipEdges(boolean clipEdges) {
    this.clipEdges = clipEdges;
  }

  public boolean getFlipPorts() {
    return flipPorts;
  }

  public void setFlipPorts(boolean flipPorts) {
    this.flipPorts = flipPorts;
  }

  public boolean getFlipLabels() {
    return flipLabels;
  }

  public void setFlipLabels(boolean flipLabels) {
    this.flipLabels = flipLabels;
  }

  public boolean canLayout(LayoutGraph graph) {
    return nextLayouter != null ? nextLayouter.canLayout(graph) : false;
  }

  private boolean hasEdgeFilter() {
    return edgeFilter != null;
  }

  private void computeBends(LayoutGraph graph) {
    Attributes bends = graph.getAttributes(LayoutKeys.EDGE_BENDS);
    Attributes fil = graph.getAttributes(LayoutKeys.FILTER);
    // Storing is skipped when the graph already carries EDGE_BENDS, so boxes supplied by the
    // caller are kept and reused.
    if (bends == null && getEdgeLayoutEnabled()) {
      edgeBendStore = graph.newCapacityMap();
      graph.setAttribute(LayoutKeys.EDGE_BENDS, edgeBendStore);
      for (ArcIterator ai = graph.newArcIterator(); ai.hasNext(); ai.next()) {
        Arc arc1 = ai.current();
        NodeLayout nl0 = graph.getNodeLayout(arc1.getSource());
        NodeLayout nl1 = graph.getNodeLayout(arc1.getTarget());
        Polyline route = graph.getEdgeLayout(arc1);
        Vertex[] shapes = graph.getEdgeArray(arc1);
        ArrayList bs = new ArrayList(shapes.length);
        for (int i = 0; i < shapes.length; ++i) {
          // Filtered labels get no entry, so the stored array can be shorter than the label array;
          // applyBends relies on the same filter to line them up again.
          if (fil == null || !fil.getBool(shapes[i])) {
            DoubleRect db =
                shapes[i].getLabelStrategy().placeLabel(shapes[i].getLabelModel().getSize(),
                route, nl0, nl1, shapes[i].getUserData());
            // Keeps the box translation while resetting the orientation to (0, -1), so only the
            // rotation is dropped.
            if (flipLabels) {
              Distance d = db.getCenter();
              db.setUpVector(0.0, -1.0);
              db.setCenter(d);
            }
            // Stores the box relative to the source node center; e.g. a source at (10, 20) sized
            // 40x20 has its center at (30, 30), so a box at (50, 40) is stored at (20, 10).
            db.moveBy(-(nl0.getX()+nl0.getWidth()*0.5),-(nl0.getY()+nl0.getHeight()*0.5));
            bs.add(stored(db, shapes[i].getPlacement()));
          }
        }
        // Every arc gets an array, possibly empty, so lookups in applyBends do not return null for
        // arcs that existed before layout.
        edgeBendStore.set(arc1, (SweepItem[])bs.toArray(new SweepItem[bs.size()]));
      }
    }
    // The node store is checked on its own, so edge and node boxes can come from different
    // sources.
    bends = graph.getAttributes(LayoutKeys.NODE_BENDS);
    if (bends == null && getNodeLayoutEnabled()) {
      nodeBendStore = graph.newNodeMap();
      graph.setAttribute(LayoutKeys.NODE_BENDS, nodeBendStore);
      for (NodeIterator ni = graph.newNodeIterator(); ni.hasNext(); ni.next()) {
        Node node0 = ni.node();
        NodeLayout nl = graph.getNodeLayout(node0);
        GraphSource[] ls= graph.getChildNodes(node0);
        ArrayList shapes = new ArrayList(ls.length);
        for (int i = 0; i < ls.length; ++i) {
          if (fil == null || !fil.getBool(ls[i])) {
            DoubleRect db =
                ls[i].getOutline().createLabelBounds(ls[i].getLabelModel().getSize(),
                nl, ls[i].getUserData());
            if (flipPorts) {
              Distance d = db.getCenter();
              db.setUpVector(0.0, -1.0);
              db.setCenter(d);
            }
            // Stored relative to the node center, the same way edge boxes are stored relative to
            // the source center.
            db.moveBy(-(nl.getX()+nl.getWidth()*0.5),-(nl.getY()+nl.getHeight()*0.5));
            shapes.add(stored(db, null));
          }
        }
        nodeBendStore.set(node0, (SweepItem[])shapes.toArray(new SweepItem[shapes.size()]));
      }
    }
  }

  /**
   * The layout data a stored box is kept in: the box and, for an edge label, where it would rather
   * be placed.
   */
  private static SweepItem stored(DoubleRect box, EventPoint placement) {
    SweepItem item = new SweepItem(box.getWidth(), box.getHeight());
    item.setValue(box);
    if (placement != null)
      item.setEventPoint(placement);
    return item;
  }

  private void restoreBends(LayoutGraph graph) {
    if (edgeBendStore != null) {
      graph.removeAttribute(LayoutKeys.EDGE_BENDS);
      graph.disposeCapacityMap(edgeBendStore);
      edgeBendStore = null;
    }
    if (nodeBendStore != null) {
      graph.removeAttribute(LayoutKeys.NODE_BENDS);
      graph.disposeIntMap(nodeBendStore);
      nodeBendStore = null;
    }
  }

  private void applyBends(LayoutGraph graph) {
    Node node;

    Attributes edgeRoutes =
        graph.getAttributes(LayoutKeys.EDGE_BENDS);
    Attributes nodeRoutes =
        graph.getAttributes(LayoutKeys.NODE_BENDS);
    Attributes fil = graph.getAttributes(LayoutKeys.FILTER);
    // Nothing was stored or supplied, so there is nothing to apply.
    if (edgeRoutes == null && nodeRoutes == null) {
      return;
    }
    if (useEdgeBends || useNodeBends) {
      for (NodeIterator ni = graph.newNodeIterator(); ni.hasNext(); ni.next()) {
        node = ni.node();
        if (nodeRoutes != null && useNodeBends) {
          SweepItem[] shapes = (SweepItem[])nodeRoutes.get(node);
          GraphSource[] labels = graph.getChildNodes(node);
          if (shapes != null && labels != null) {
            if (fil == null) {
              // Without a filter, boxes are applied only if the count still matches the labels;
              // otherwise the node is skipped, because positions could pair the wrong box with a
              // label.
              boolean applicable = shapes.length == labels.length;
              if (applicable) {
                for (int ii = 0; ii < labels.length; ++ii) {
                  applyNodeBend(graph, node, labels[ii], shapes[ii]);
                }
              }
            } else {
              // With a filter, j advances only over labels that pass the filter, the same ones
              // stored in computeBends. Labels filtered differently after storing can move j past
              // the array end.
              for (int ii = 0, j = 0; ii < labels.length; ++ii) {
                if (!fil.getBool(labels[ii])) {
                  applyNodeBend(graph, node, labels[ii], shapes[j++]);
                }
              }
            }
          }
        }
        if (edgeRoutes != null && useEdgeBends) {
          // Visiting only the outgoing arcs of every node reaches each arc exactly once.
          for (Arc arc0 = node.getFirstOut(); arc0 != null;
               arc0 = arc0.getNextOut()) {
            SweepItem[] shapes = (SweepItem[])edgeRoutes.get(arc0);
            Vertex[] labels = graph.getEdgeArray(arc0);
            if (shapes != null && labels != null) {

              if (fil == null) {
                boolean applicable = shapes.length == labels.length;
                if (applicable) {
                  for (int ii = 0; ii < labels.length; ++ii) {
                    applyEdgeBend(graph, arc0, labels[ii], shapes[ii]);
                  }
                }
              } else {
                for (int i = 0, j = 0; i < labels.length; ++i) {
                  if (!fil.getBool(labels[i])) {
                    applyEdgeBend(graph, arc0, labels[i], shapes[j++]);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  private void applyEdgeBend(LayoutGraph graph,
                             Arc arc,
                             Vertex label,
                             SweepItem r)
  {
    final EdgeCostModel layoutModel = label.getLabelStrategy();
    DoubleRect rect = new DoubleRect(r.getBox());
    if (getClipEdges()) {
      // This runs on the stored rectangle, before any centering shift.
      LayoutUtil.flip(rect);
    }
    Polyline route = graph.getEdgeLayout(arc);
    NodeLayout sourceLayout = graph.getNodeLayout(arc.getSource());
    NodeLayout targetLayout = graph.getNodeLayout(arc.getTarget());
    // Stored boxes are relative to the source center; boxes supplied by the caller are passed to
    // the model unshifted unless centering is enabled.
    if (getCenterBends() || edgeBendStore != null) {
      rect.moveBy(sourceLayout.getX()+sourceLayout.getWidth()*0.5,
          sourceLayout.getY()+sourceLayout.getHeight()*0.5);
    }
    // The cookie is derived from the box and the new route, then the model rebuilds the final box
    // from that cookie so it matches the model's placement.
    Object cookie = layoutModel.computePolarData(rect, route, sourceLayout, targetLayout);
    // placeLabel gets only the size, so it cannot change rect, which was already used to build the
    // cookie.
    DoubleRect newRect = layoutModel.placeLabel(rect.getSize(),
        route,
        sourceLayout,
        targetLayout,
        cookie);
    label.setUserData(cookie);
    label.setLabelModel(newRect);
  }

  private void applyNodeBend(LayoutGraph graph,
                             Node node,
                             GraphSource label,
                             SweepItem r)
  {
    final LabelModel layoutModel = label.getOutline();
    NodeLayout nl = graph.getNodeLayout(node);
    DoubleRect rect = new DoubleRect(r.getBox());
    // Turns the center-relative box back into absolute coordinates using the node position after
    // layout.
    if (getCenterNodes() || nodeBendStore != null) {
      rect.moveBy(nl.getX()+nl.getWidth()*0.5, nl.getY()+nl.getHeight()*0.5);
    }
    Object cookie = layoutModel.toLabelValue(rect, nl);
    DoubleRect newRect = layoutModel.createLabelBounds(rect.getSize(), nl, cookie);
    label.setUserData(cookie);
    label.setLabelModel(newRect);
  }

  /**
   * Indicates if edge routes should be applied.
   */
  public boolean getUseEdgeBends() {
    return useEdgeBends;
  }

  /**
   * Indicates if edge routes should be applied.
   */
  public void setUseEdgeBends(boolean useEdgeBends) {
    this.useEdgeBends = useEdgeBends;
  }

  /**
   * Indicates if edge routes should be centered
   * at source node center.
   */
  public boolean getCenterBends() {
    return centerBends;
  }

  /**
   * Indicates if edge routes should be centered
   * at source node center.
   */
  public void setCenterBends(boolean centerBends) {
    this.centerBends = centerBends;
  }

  /**
   * Indicates if node routes should be applied.
   */
  public boolean getUseNodeBends() {
    return useNodeBends;
  }

  /**
   * Indicates if node routes should be applied.
   */
  public void setUseNodeBends(boolean useNodeBends) {
    this.useNodeBends = useNodeBends;
  }

  /**
   * Indicates if node routes should be centered at node center.
   */
  public boolean getCenterNodes() {
    return centerNodes;
  }

  /**
   * Indicates if node routes should be centered at node center.
   */
  public void setCenterNodes(boolean centerNodes) {
    this.centerNodes = centerNodes;
  }

  /**
   * Indicates if node label routes should be included in the graph
   * representation.
   */
  public boolean getNodeLayoutEnabled() {
    return nodeLayoutEnabled;
  }

  /**
   * Indicates if node label routes should be included in the graph
   * representation.
   */
  public void setNodeLayoutEnabled(boolean nodeLayoutEnabled) {
    this.nodeLayoutEnabled = nodeLayoutEnabled;
  }

  /**
   * Indicates if edge routes should be included in the graph
   * representation.
   */
  public boolean getEdgeLayoutEnabled() {
    return edgeLayoutEnabled;
  }

  /**
   * Indicates if edge routes should be included in the graph
   * representation.
   */
  public void setEdgeLayoutEnabled(boolean edgeLayoutEnabled) {
    this.edgeLayoutEnabled = edgeLayoutEnabled;
  }
}
