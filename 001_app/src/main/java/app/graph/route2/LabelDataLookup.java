package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * Looks keys up in the owner's edge styles first and in the extended label data otherwise.
 */
class LabelDataLookup extends AbstractFilter {
  private final CapacityMap extendedLabelData;
  private final PartitionLayouter owner;

  LabelDataLookup(PartitionLayouter owner, CapacityMap extendedLabelData) {
    this.owner = owner;
    this.extendedLabelData = extendedLabelData;
  }

  /**
   * A non-null edge style always wins. The extended label data answers only when the style is
   * null.
   */
  public Object get(Object key) {
    return PartitionLayouter.getEdgeStyles(owner).get(key) != null ? PartitionLayouter.getEdgeStyles(owner).get(key) : extendedLabelData.get(key);
  }
}
