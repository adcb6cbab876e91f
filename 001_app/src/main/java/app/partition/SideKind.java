package app.partition;

import app.config.Options;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.PathIterator;

/**
 * The paths from start to end, shortest first, each a list of arcs: with forward along the arcs'
 * direction, otherwise from end to start. The options give the weights, the number of paths and
 * the step limit.
 */
class SideKind implements PathIterator {
    private final PathSearch search;

    SideKind(Graph graph, Node start, Node end, boolean forward, Options options) {
        if (options == null)
            options = new Options();
        Attributes weights = options.getWeightKey() == null ? null : graph.getAttribute(options.getWeightKey());
        if (weights == null)
            weights = app.config.ConstraintWrapper.constant(Double.valueOf(1));
        EdgeWeights paths = new EdgeWeights(graph, weights);
        search = forward ? paths.search(start, end, options.getMaxPaths(), options.getStepLimit())
            : paths.search(end, start, options.getMaxPaths(), options.getStepLimit());
    }

    public boolean hasCurrent() {
        return search.hasCurrent();
    }

    public void next() {
        search.next();
    }

    public void previous() {
        search.previous();
    }

    public void rewind() {
        search.rewind();
    }

    public void seekLast() {
        search.seekLast();
    }

    public Object getCurrent() {
        return search.getCurrent();
    }

    public int getDegree() {
        return search.getDegree();
    }
}
