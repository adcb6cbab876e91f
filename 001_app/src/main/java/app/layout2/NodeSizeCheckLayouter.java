/*
 * Adapts the outer MultiStageLayouter into a core layouter. It checks node sizes once, using a
 * marker attribute on the graph, and then runs the outer preparation step.
 */
package app.layout2;

import app.config.ConstraintWrapper;

class NodeSizeCheckLayouter implements CoreLayouter {
  private final MultiStageLayouter outer;

  NodeSizeCheckLayouter(MultiStageLayouter outer) {
    this.outer = outer;
  }

  public void doLayout(LayoutGraph graph) {
    boolean constraintApplied = false;
    try {
      // While the marker is present, calls skip the size check. Only the call that set the marker
      // removes it.
      if (graph.find("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null) {
        MultiStageLayouter.ensureNodeSizes(outer, graph);
        graph.setAttribute("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY", ConstraintWrapper.constant(Boolean.TRUE));
        constraintApplied = true;
      }
      try {
        outer.prepareGraph(graph);
        if (constraintApplied) {
          // The marker is removed only if prepareGraph returns normally. If prepareGraph throws,
          // the attribute stays on the graph.
          graph.removeAttribute("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY");
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  public boolean canLayout(LayoutGraph graph) {
    // A failed size check makes this return false instead of throwing.
    if (graph.find("y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY") == null) {
      try {
        MultiStageLayouter.ensureNodeSizes(outer, graph);
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    return outer.needsPreparation(graph);
  }
}
