package app.layout.graph;

import java.util.Iterator;

import app.graph.Attributes;
import app.graph.NodeIterator;

/**
 * Computes the overall extent of a graph, expressed in terms of NodeEdgePair locations within the
 * grid.
 *
 */
class GraphExtent {

    GraphExtent(GraphGroup group, Attributes dp) {
        this(group.getGraph().newCursor(), dp);
    }


	/**
	 * Computes the graph extent,
     * @param nodeCursor iterator to nodes defined for this extent.
     * @param dp data provider which obtains the NodeEdgeMatching from the Node.
	 */
	GraphExtent(NodeIterator nodeCursor, Attributes dp) {

        // The minimums start at MAX_VALUE and the maximums near MIN_VALUE so that the first pair
        // seen replaces all four.
        minLayer = Integer.MAX_VALUE;
        maxLayer = Integer.MIN_VALUE + 1;
        minPosition = Integer.MAX_VALUE;
        maxPosition = Integer.MIN_VALUE + 1;
        while (nodeCursor.hasCurrent()) {
            NodeEdgeMatching eps = (NodeEdgeMatching) dp.get(nodeCursor.current());
            if (eps != null) {
                Iterator ei = eps.getPairs().iterator();
                while (ei.hasNext()) {
                    NodeEdgePair ep = (NodeEdgePair)ei.next();
                    int layerPos = ep.getNode().getIndex();
                    minLayer = Math.min(minLayer, layerPos);
                    maxLayer = Math.max(maxLayer, layerPos);

                    int positionOnLayer = ep.getEdge().getIndex();
                    minPosition = Math.min(minPosition, positionOnLayer);
                    maxPosition = Math.max(maxPosition, positionOnLayer);
                }
            }
            nodeCursor.next();
        }
        // MAX_VALUE is left here only when no pair was seen, because of null matchings or no
        // nodes. All four values are then set to 0, so both spans become 1 instead of a negative
        // width.
        if (minLayer == Integer.MAX_VALUE) {
            // Edge Case we have empty tree but assume at least a one cell extent
            minLayer = maxLayer = minPosition = maxPosition = 0;
        }
	}


    /**********
     * And span of the layer which is the first layer number to the last.
     * @return span from first to last INCLUSIVE.
     */
    public int getLayerSpan() {
        // The span is inclusive. For example, layers 2 to 5 give 1 + 5 - 2 = 4.
        return 1 + maxLayer - minLayer;
    }

    /**********
     * And span of the position on layer which is first to last in the
     * order that edges occur within a layer
     * @return span from first to last INCLUSIVE.
     */
    public int getPositionSpan() {
        // The span is inclusive. For example, positions 0 to 3 give 4.
        return 1 + maxPosition - minPosition;
    }


    /**
     * Gets the layer where the graph extent begins.
     */
    public int getMinLayer() {
        return minLayer;
    }


    /**
     * Gets the layer where the graph extent ends.
     */
    public int getMaxLayer() {
        return maxLayer;
    }


    /**
     * Gets integer offset within the layer, where the graph extent begins.
     */
    public int getMinPosition() {
        return minPosition;
    }

    /**
     * Gets integer offset within the layer, the extent ends.
     */
    public int getMaxPosition() {
        return maxPosition;
    }

/*========================================================
 * DATA MEMBERS
 *========================================================*/

	private int minLayer, maxLayer;
	private int minPosition, maxPosition;


}
