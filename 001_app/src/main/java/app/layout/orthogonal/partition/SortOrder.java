package app.layout.orthogonal.partition;

import java.util.Comparator;

import app.graph.Arc;

/**
 * The arc order of the {@link GraphLayoutEngine}: by the index of the node an arc leaves, then
 * by its place in that node's rotation, so that edges keep the order the embedding gave them.
 */
class SortOrder implements Comparator {
    private final GraphLayoutEngine engine;

    SortOrder(GraphLayoutEngine engine) {
        this.engine = engine;
    }

    public int compare(Object o1, Object o2) {
        Arc a = (Arc) o1, b = (Arc) o2;
        int c = Integer.compare(a.getSource().getIndex(), b.getSource().getIndex());
        return c != 0 ? c : Integer.compare(position(a), position(b));
    }

    private static int position(Arc arc) {
        int p = 0;
        for (Arc a = arc.getSource().getFirstOut(); a != null && a != arc; a = a.getNextOut())
            p++;
        return p;
    }

    GraphLayoutEngine getEngine() {
        return engine;
    }
}
