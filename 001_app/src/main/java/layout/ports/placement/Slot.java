package layout.ports.placement;

/**
 * Holds the table that gives the layout data of the nodes of the graph laid out in layers.
 */
class Slot {
  private final NodeEdgeInfoProvider table;

  Slot(NodeEdgeInfoProvider table) {
    this.table = table;
  }

  static NodeEdgeInfoProvider table(Slot slot) {
    return slot.table;
  }
}
