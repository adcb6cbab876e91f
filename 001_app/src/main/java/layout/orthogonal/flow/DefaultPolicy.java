/*
 * Stage policy that answers with fixed defaults: symmetric, flow enabled, bend weight 1, one port,
 * and zero level, rank, capacity and cost. The constraint and fixed-position queries both defer to
 * the context's isFixed. initialize must run before those two queries because they read the stored
 * context, and reset does nothing.
 */
package layout.orthogonal.flow;

import app.graph.Node;
import app.sweep.LayoutContext;

/**
 * Default layout policy.
 */
class DefaultPolicy implements OrthogonalStage {

  private LayoutContext context;

  public boolean isSymmetric() {
    return true;
  }

  public void initialize(LayoutContext context) {
    this.context = context;
  }

  public boolean isConstrained(Node node) {
    return context.isFixed(node);
  }

  public int getLevel(Node node) {
    return 0;
  }

  public int getRank(Node node) {
    return 0;
  }

  public boolean hasFixedPosition(Node node) {
    return context.isFixed(node);
  }

  public double getBendWeight() {
    return 1.0D;
  }

  public int getPortCount() {
    return 1;
  }

  public boolean isFlowEnabled() {
    return true;
  }

  public int getCapacity(Node node) {
    return 0;
  }

  public int getCost(Node node) {
    return 0;
  }

  public void reset() {
  }
}
