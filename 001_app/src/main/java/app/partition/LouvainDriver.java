package app.partition;

import app.config.ConstraintWrapper;
import app.config.Stopwatch;
import app.graph.Attributes;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;

/**
 * Runs Louvain community detection on a graph and times its moves against a limit.
 */
class LouvainDriver {
    private Stopwatch progress;
    private long limit = Long.MAX_VALUE;

    /**
     * Writes the community number of each node into level and a label tree (a label per node
     * below a label per community) into labels. Arc weights are read from weights, or 1 without.
     */
    void run(Graph graph, IntMap level, Attributes weights, DataAccessor labels) {
        LouvainLevel louvain = new LouvainLevel(this, graph,
            weights != null ? weights : ConstraintWrapper.constant(new Double(1)));
        louvain.optimize();
        louvain.renumberCommunities(level);
        louvain.runLevels(graph, labels);
    }

    void setProgress(Stopwatch progress) {
        this.progress = progress;
    }

    Stopwatch progress() {
        return progress;
    }

    /**
     * The milliseconds the moves may take.
     */
    long limit() {
        return limit;
    }
}
