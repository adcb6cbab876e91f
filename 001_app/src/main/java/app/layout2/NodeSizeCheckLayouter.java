package app.layout2;

import app.config.ConstraintWrapper;

class NodeSizeCheckLayouter implements CoreLayouter {
  private final MultiStageLayouter outer;

  NodeSizeCheckLayouter(MultiStageLayouter outer) {
    this.outer = outer;
  }

  public void doLayout(Config graph) {
    boolean constraintApplied = false;
    try {
      // Only the outermost call checks node sizes and sets the marker; nested calls see the marker
      // and skip the check.
      if (graph.get("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null) {
        MultiStageLayouter.ensureNodeSizesOf(outer, graph);
        graph.set("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY", ConstraintWrapper.wrap(Boolean.TRUE));
        constraintApplied = true;
      }
      try {
        outer.prepareGraph(graph);
        // Only the call that set the marker removes it; if prepareGraph throws, the marker stays.
        if (constraintApplied) {
          graph.remove("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY");
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  public boolean canLayout(Config graph) {
    if (graph.get("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null) {
      try {
        MultiStageLayouter.ensureNodeSizesOf(outer, graph);
      } catch (IllegalArgumentException e) {
        // A failed size check reports the graph as unsupported instead of throwing.
        return false;
      }
    }
    return outer.needsPreparation(graph);
  }
}
