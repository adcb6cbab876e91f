/*
 * Holds two limits, how many nodes may sit before a bus and how many after, and exposes two string
 * keys as public constants for looking up such descriptors.
 */
package layout.ports.placement;

public class BusDescriptor {
  public static final Object rootOffsetDescriptorKey =
      "y.layout.incremental.BusDescriptor.ROOT_OFFSET_DPKEY";
  public static final Object placeBeforeBusDescriptorKey =
      "y.layout.incremental.BusDescriptor.PLACE_BEFORE_BUS_DPKEY";

  private int maxNodesBefore;
  private int maxNodesAfter;

  public int getMaxNodesBefore() { return maxNodesBefore; }
  public void setMaxNodesBefore(int maxNodes) {
    // A negative value is rejected before the assignment, so a failed call keeps the previous
    // limit; setMaxNodesAfter follows the same rule.
    if (maxNodes < 0)
      throw new IllegalArgumentException("Maximum nodes before bus value must not be negative.");
    this.maxNodesBefore = maxNodes;
  }
  public int getMaxNodesAfter() { return maxNodesAfter; }
  public void setMaxNodesAfter(int maxNodes) {
    if (maxNodes < 0)
      throw new IllegalArgumentException("Maximum nodes after bus value must not be negative.");
    this.maxNodesAfter = maxNodes;
  }
}
