package app.partition;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * The share of the arcs whose ends lie in different parts (0 without arcs).
 */
class BitWeights extends WeightFunction {

    BitWeights(AccessToken tag) {
    }

    double weigh(Arc[] arcs, Attributes attrs, int parts) {
        return arcs.length == 0 ? 0.0 : hashWeights().weigh(arcs, attrs, parts) / arcs.length;
    }
}
