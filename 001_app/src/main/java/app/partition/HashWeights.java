package app.partition;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * The number of arcs whose ends lie in different parts.
 */
class HashWeights extends WeightFunction {

    HashWeights(AccessToken tag) {
    }

    double weigh(Arc[] arcs, Attributes attrs, int parts) {
        int cut = 0;
        for (int i = 0; i < arcs.length; i++)
            if (attrs.getInt(arcs[i].getSource()) != attrs.getInt(arcs[i].getTarget()))
                cut++;
        return cut;
    }
}
