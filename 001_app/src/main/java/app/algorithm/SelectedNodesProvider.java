package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.IntMap;

/**
 * Get the selected state of the nodes.
 * The mapping is derived from the incident nodes.
 */
class SelectedNodesProvider extends AbstractFilter {
  private final IntMap node2IsSelected;
  private final AbstractAlgorithm owner;

  /**
   * Helper structure to tell whether an edge is incident to a
   * selected node.
   */
  SelectedNodesProvider(AbstractAlgorithm owner, IntMap selectedParts) {
    this.owner = owner;
    node2IsSelected = selectedParts;
  }

  /**
   * Check that source or target is selected.
   */
  public boolean getBool(Object element) {
    Arc e = (Arc) element;

    // An edge counts as selected if either end is selected; the target is only checked when the
    // source is not.
    return
        node2IsSelected.getBool(e.getSource()) ||
            node2IsSelected.getBool(e.getTarget());
  }
}
