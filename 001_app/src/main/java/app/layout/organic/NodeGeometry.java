package app.layout.organic;

/**
 * The centres and sizes of the nodes, by node index.
 */
class NodeGeometry {
    final double[] centerX;
    final double[] centerY;
    final double[] width;
    final double[] height;

    NodeGeometry(int nodeCount) {
        centerX = new double[nodeCount];
        centerY = new double[nodeCount];
        width = new double[nodeCount];
        height = new double[nodeCount];
    }
}
