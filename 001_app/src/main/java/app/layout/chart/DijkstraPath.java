package app.layout.chart;

/**
 * A shortest path of the chart's search: its source, once it has one, and the count of paths it
 * was paired with.
 */
class DijkstraPath {
    private Object source;
    private int count;

    DijkstraPath(Object source) {
        this.source = source;
    }

    boolean hasSource() {
        return source != null;
    }

    static void takeNextCount(DijkstraPath path) {
        path.count++;
    }
}
