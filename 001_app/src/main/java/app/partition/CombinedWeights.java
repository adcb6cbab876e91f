package app.partition;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;

/**
 * A weighted sum of three scores of a partition: the balance of the part sizes (1 when all are
 * equal), the share of arcs inside parts, and the modularity of the parts.
 */
class CombinedWeights extends WeightFunction {
    private final double sizeWeight;
    private final double insideWeight;
    private final double modularityWeight;

    CombinedWeights(double sizeWeight, double insideWeight, double modularityWeight) {
        this.sizeWeight = sizeWeight;
        this.insideWeight = insideWeight;
        this.modularityWeight = modularityWeight;
    }

    double weigh(Arc[] arcs, Attributes attrs, int parts) {
        if (arcs.length == 0 || parts == 0)
            return 0.0;
        Graph graph = arcs[0].getSource().getGraph();
        int[] sizes = histogram(graph, attrs, parts);
        int min = Integer.MAX_VALUE, max = 0;
        for (int i = 0; i < sizes.length; i++) {
            min = Math.min(min, sizes[i]);
            max = Math.max(max, sizes[i]);
        }
        double balance = 1.0 - (double) (max - min) / Math.max(1, graph.nodeCount());
        double[][] counts = pairCounts(arcs, attrs, parts);
        double inside = 0, modularity = 0, m = arcs.length;
        for (int p = 0; p < parts; p++) {
            inside += counts[0][p];
            double degree = 2 * counts[0][p] + counts[1][p];
            modularity += counts[0][p] / m - (degree / (2 * m)) * (degree / (2 * m));
        }
        return sizeWeight * balance + insideWeight * inside / m + modularityWeight * modularity;
    }
}
