package layout.ports.placement;

/**
 * The room of a lane in one partition row ({@link Layer#contextFor}): what its content needs (the
 * demand) against what it has (the capacity). {@link EdgeRouter} puts the bend nodes of a long arc
 * into the lane of the end with more room when either end's lane is over its capacity.
 */
final class CapacityInfo {
    private final double demand;
    private final double capacity;

    CapacityInfo(final double demand, final double capacity) {
        this.demand = demand;
        this.capacity = capacity;
    }

    double getDemand() {
        return this.demand;
    }

    double getCapacity() {
        return this.capacity;
    }
}
