package layout.balanced;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.layout2.LayoutGraph;

/**
 * Gives the nodes of ordered layers their coordinates: the layers one below the other, the nodes
 * of a layer from left to right in their order.
 */
public interface AlignmentLayouter {
    /**
     * Graph attributes that give each node the free space (a double) it keeps on its left, right,
     * top and bottom side.
     */
    Object LEFT_KEY = "layout.balanced.AlignmentLayouter.LEFT_KEY";
    Object RIGHT_KEY = "layout.balanced.AlignmentLayouter.RIGHT_KEY";
    Object TOP_KEY = "layout.balanced.AlignmentLayouter.TOP_KEY";
    Object BOTTOM_KEY = "layout.balanced.AlignmentLayouter.BOTTOM_KEY";
    /**
     * A graph attribute that gives each node its distance (a double) to its right neighbour in the
     * layer, instead of the one the distance settings give.
     */
    Object NODE_OFFSET_KEY = "layout.balanced.AlignmentLayouter.NODE_OFFSET_KEY";

    /**
     * Places the nodes of the rows; the map gives each node the index of its row.
     */
    void layout(LayoutGraph graph, Bundle[] rows, Attributes layerIds);

    /**
     * The nodes for which the map answers non-null keep no insets.
     */
    void setExcludedNodes(IntMap excludedNodes);

    void setMinimumDistance(double minimumDistance);

    void setVerticalDistance(double verticalDistance);

    void setBorderDistance(double borderDistance);

    void setHorizontalDistance(double horizontalDistance);
}
