package app.algorithm;

import java.util.Set;

import app.config.AbstractFilter;
import app.graph.CapacityMap;
import app.layout.chart.ChartDescriptor;

/**
 * Helper class that maps a chart description to a boolean value.
 * <p>
 * The descriptor of an element is looked up in the descriptor map and
 * the element is accepted if the key of the descriptor is one of the
 * selected ids.
 */
class SelectedNodePredicate extends AbstractFilter {
  private final Set selectedIds;
  private final CapacityMap descriptorMap;
  private final AbstractAlgorithm owner;

  /**
   * Create a new predicate.
   */
  SelectedNodePredicate(AbstractAlgorithm owner, Set selected, CapacityMap store) {
    this.owner = owner;
    selectedIds = selected;
    descriptorMap = store;
  }

  /**
   * Return whether the key of the descriptor of the given element is
   * one of the selected ids.
   */
  public boolean getBool(Object element) {
    // Every element needs a descriptor in the map; with none, type is null and getKey throws.
    ChartDescriptor type = (ChartDescriptor) descriptorMap.get(element);

    // Matching uses the set's equals-based contains on the descriptor key.
    return selectedIds.contains(type.getKey());
  }
}
