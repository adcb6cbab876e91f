/*
 * A plain mutable record of four coordinate extremes, a Bounds value, a layer index and a flag.
 */
package app.layout.tree;

import app.geom.Bounds;

final class NodeMetrics
{
    double minX;
    double minY;
    double maxX;
    double maxY;
    Bounds minSize;
    int    layerIndex;
    boolean collapsed;
}
