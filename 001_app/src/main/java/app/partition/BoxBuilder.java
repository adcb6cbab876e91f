package app.partition;

import app.graph.Arc;

/**
 * A candidate arc of PartitionOptimizer with its weight (-1 while none was found).
 */
class BoxBuilder {
    Arc arc;
    double value;

    BoxBuilder(Object tag) {
    }
}
