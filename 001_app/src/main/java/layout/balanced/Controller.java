package layout.balanced;

import java.util.Comparator;

import app.graph.Attributes;

/**
 * Orders arcs by their weights, the heaviest first.
 */
class Controller implements Comparator {
    private final Attributes weights;

    Controller(Attributes weights) {
        this.weights = weights;
    }

    public int compare(Object a, Object b) {
        return Double.compare(weights.getDouble(b), weights.getDouble(a));
    }
}
