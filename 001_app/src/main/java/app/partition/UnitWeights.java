package app.partition;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * Scores every partition 1.
 */
class UnitWeights extends WeightFunction {

    UnitWeights(AccessToken tag) {
    }

    double weigh(Arc[] arcs, Attributes attrs, int parts) {
        return 1.0;
    }
}
