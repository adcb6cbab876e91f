package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * Looks keys up in the owner's original port order first and in the extended label data otherwise.
 */
class LabelDataLookup extends AbstractFilter {
  private final CapacityMap extendedLabelData;
  private final PartitionLayouter owner;

  LabelDataLookup(PartitionLayouter owner, CapacityMap extendedLabelData) {
    this.owner = owner;
    this.extendedLabelData = extendedLabelData;
  }

  /**
   * A non-null entry of the original port order always wins. The extended label data answers only when it is
   * null.
   */
  public Object get(Object key) {
    return PartitionLayouter.getNodeStyles(owner).get(key) != null ? PartitionLayouter.getNodeStyles(owner).get(key) : extendedLabelData.get(key);
  }
}
