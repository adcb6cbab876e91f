package app.layout.chart;

/**
 * A node's entry in the reachability scan: what it demands and what it can take.
 */
class ScanItem {
    int demand;
    int capacity;

    ScanItem(int demand, int capacity) {
        this.demand = demand;
        this.capacity = capacity;
    }
}
