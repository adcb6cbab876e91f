/*
 * Scores a set of arcs as one minus a normalised count that combines a disparity value from
 * hashWeights with same-bucket pairs from histogram, scaled by the N nodes of the arcs' graph.
 */
package app.partition;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;

class ClusteringCoefficient extends WeightFunction {

    private ClusteringCoefficient() {
    }

    double weigh(Arc[] arcs, Attributes attrs, int totalSize) {
        boolean singlePass = Flags.SINGLE_PASS;
        if (arcs.length == 0) {
            return 0.0D;
        }
        Graph graph = arcs[0].getSource().getGraph();
        double disparity = hashWeights().weigh(arcs, attrs, totalSize);
        int[] hist = histogram(graph, attrs, totalSize);
        int n2 = 0;
        int bucket = 0;
        while (true) {
            if (bucket < hist.length) {
                if (hist[bucket] > 0) {
                    // Counts ordered pairs sharing a bucket as h*(h-1): buckets [2,2] give n2 = 2
                    // + 2 = 4.
                    n2 += hist[bucket] * (hist[bucket] - 1);
                }
                bucket++;
                if (!singlePass) {
                    continue;
                }
            }
            break;
        }
        int totalNodes = graph.nodeCount();
        // Example: N=4, 2 arcs, disparity 0.5 and n2=4 give (1-0.5)*2 + 0.5*4 = 3, times 2/12 is
        // 0.5, so the result is 0.5.
        return 1.0D - 2.0D / (totalNodes * (totalNodes - 1)) * ((1.0D - 2.0D * disparity / arcs.length) * arcs.length + 0.5D * n2);
    }

    ClusteringCoefficient(AccessToken tag) {
        this();
    }
}
