/*
 * Wraps a RotatedSliderModel and limits its label candidates to those the SweepItem's EventPoint
 * allows. The constructor picks the wrapped model's mode from the event, and placement calls are
 * passed to that model using the SweepItem's box. createEdgeLabelLayouts filters the delegate's
 * candidates and then appends one for the SweepItem's own position and size.
 */
package app.layout2;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Slot;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;

class FallbackLabelStrategy implements EdgeCostModel {

  SweepItem layout;
  RotatedSliderModel strategy;
  Arc edge;

  /**
   * @param layout SweepItem
   * @param edge Arc
   */
  FallbackLabelStrategy(final SweepItem layout, final Arc edge) {
    this.edge = edge;
    this.layout = layout;
    // Mode 1 is chosen when the event is not open and mode 0 otherwise; the locked and unlocked
    // filters below apply only to a nonzero mode.
    if (needsFallback()) {
      strategy = new RotatedSliderModel((byte) 1);
    } else {
      strategy = new RotatedSliderModel((byte) 0);
    }
  }

  boolean needsFallback() {
    return ! layout.getEvent().isOpen();
  }

  public Object computePolarData(DoubleRect model, Polyline edge,
                                 NodeLayout source, NodeLayout target) {
    // Always throws; this class obtains polar data through createDefaultInfo or the wrapped model
    // instead.
    throw new UnsupportedOperationException();
  }

  public Object createDefaultInfo() {
    // The edge's graph is cast to LayoutGraph to fetch the edge path and both end-node layouts
    // that the wrapped model needs.
    final LayoutGraph g = (LayoutGraph) edge.getGraph();
    final Polyline edgeLayout = g.getEdgeLayout(edge);
    final NodeLayout sourceNode = g.getNodeLayout(edge.getSource());
    final NodeLayout targetNode = g.getNodeLayout(edge.getTarget());
    return strategy.computePolarData(layout.getBox(),
                                     edgeLayout, sourceNode, targetNode);
  }

  public EdgeList createEdgeLabelLayouts(Vertex label, Polyline edge,
                                         NodeLayout sourceNode,
                                         NodeLayout targetNode) {
    // The polar data of the SweepItem's box is the reference order that kinds 1 and 2 compare
    // against.
    final NodeSpec polarData
        = (NodeSpec) strategy.computePolarData(layout.getBox(), edge,
            sourceNode, targetNode);


    final EventPoint eventPoint = layout.getEvent();
    final byte fixed = eventPoint.getKind();
    final EdgeList list
        = strategy.createEdgeLabelLayouts(label, edge, sourceNode, targetNode);
    // drop the candidates excluded by the placement's kind and side flags
    for (Slot slot = list.firstSlot(); slot != null; slot = slot.succ()) {
      BasicEdgeData data = (BasicEdgeData) slot.getValue();
      final NodeSpec current = (NodeSpec) data.getPayload();
      // Java precedence groups this as (kind 1 and order at or above the reference) or (kind 2 and
      // order at or below it). With a reference order of 3, kind 1 drops orders 3 and up and kind
      // 2 drops 3 and down.
      if (fixed == 1 &&
          (current.getOrder() >= polarData.getOrder())
          ||
          fixed == 2 &&
          (current.getOrder() <= polarData.getOrder())) {
        list.removeSlot(slot);
      } else if (!eventPoint.isFinal() && strategy.getMode() != 0 && !current.isLocked()) {
        list.removeSlot(slot);
      } else if (!eventPoint.isClosed() && strategy.getMode() != 0 && current.isLocked()) {
        list.removeSlot(slot);
      }
    }
    // The SweepItem's own spot is always appended last, flagged as open exactly when no fallback
    // is needed.
    BasicEdgeData newData = new BasicEdgeData(
          new Distance(layout.getX(), layout.getY()),
          new Bounds(layout.getWidth(), layout.getHeight()),
          polarData, label, ! needsFallback());
    list.add(newData);
    return list;
  }

  public DoubleRect placeLabel(Bounds labelSize, Polyline edge,
                               NodeLayout sourceNode,
                               NodeLayout targetNode, Object userData) {
    return strategy.placeLabel(labelSize, edge, sourceNode, targetNode, userData);
  }
}
