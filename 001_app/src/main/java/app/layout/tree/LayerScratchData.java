package app.layout.tree;

import app.geom.Bounds;
import app.graph.IntMap;

/**
 * The data {@link TreeLayoutState} keeps for one node: its depth in layers, its size in units and
 * its scaled size, its top, bottom and child profiles, and its position, offset and group map on
 * each level.
 */
class LayerScratchData {
    int layerCount;
    Bounds leftBoundary;
    Bounds rightBoundary;
    BoundedIntArray lastNode;
    BoundedIntArray firstNode;
    BoundedIntArray[] nodeArray;
    int[] positions;
    int[] layerStarts;
    IntMap[] edgeArray;
    int minIndex;
    int maxIndex;
}
