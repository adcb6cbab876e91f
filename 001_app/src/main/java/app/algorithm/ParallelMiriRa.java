package app.algorithm;

import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;

/**
 * Layouter that leaves the graph unchanged.
 */
class ParallelMiriRa extends MultiStageLayouter {
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   *
   * @param owner the owner of this router
   */
  ParallelMiriRa(AbstractAlgorithm owner) {
    this.owner = owner;
  }

  /**
   * Does nothing.
   */
  @Override
  protected void prepareGraph(LayoutGraph graph) {
  }

  @Override
  protected boolean needsPreparation(LayoutGraph graph) {
    // Always true; the preparation it asks for is the empty prepareGraph above.
    return true;
  }
}
