package app.partition;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * Scores every partition 0.
 */
class ZeroWeights extends WeightFunction {

    ZeroWeights(AccessToken tag) {
    }

    double weigh(Arc[] arcs, Attributes attrs, int parts) {
        return 0.0;
    }
}
