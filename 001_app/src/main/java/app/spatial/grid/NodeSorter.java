package app.spatial.grid;

/**
 * Statistics over the values a grid cell sums up.
 */
final class NodeSorter {
    private NodeSorter() {
    }

    /**
     * The variance of n values from their sum and the sum of their squares; 0 for no values.
     */
    static double computeVariance(int n, double sum, double sumOfSquares) {
        if (n == 0)
            return 0;
        double mean = sum / n;
        return Math.max(0, sumOfSquares / n - mean * mean);
    }
}
