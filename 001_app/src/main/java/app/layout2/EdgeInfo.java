/*
 * Bundles an arc with its source, target and label-box sweep inputs and two data objects. The
 * fields are set once and are read through static accessors that take the instance.
 */
package app.layout2;

import app.graph.Arc;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.geom.Rect;

/**
 * Holds two sweep inputs, a label box and the data of an edge.
 */
class EdgeInfo implements SweepHandler {
  private final SweepInput source;
  private final SweepInput target;
  private final SweepInput labelBox;
  private final Object sourceData;
  private final Object targetData;
  private final Arc edge;

  EdgeInfo(final SweepInput source, final SweepInput target,
           final SweepInput labelBox, final Object sourceData, final Object targetData, final Arc edge) {
    this.source = source;
    this.target = target;
    this.labelBox = labelBox;
    this.sourceData = sourceData;
    this.targetData = targetData;
    this.edge = edge;
  }

  /**
   * Reports the bounds of the source input only, so the target and the label box have no effect on
   * this item's sweep bounds.
   */
  public Rect getBounds() {
    return source.getBounds();
  }

  /**
   * Each static accessor takes the info as its argument and returns the stored reference
   * unchanged.
   */
  static SweepInput getSource(final EdgeInfo info) {
    return info.source;
  }

  static SweepInput getTarget(final EdgeInfo info) {
    return info.target;
  }

  static SweepInput getLabelBox(final EdgeInfo info) {
    return info.labelBox;
  }

  static Arc getEdge(final EdgeInfo info) {
    return info.edge;
  }

  static Object getSourceData(final EdgeInfo info) {
    return info.sourceData;
  }

  static Object getTargetData(final EdgeInfo info) {
    return info.targetData;
  }
}
