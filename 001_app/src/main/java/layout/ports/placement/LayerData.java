package layout.ports.placement;

import app.graph.Arc;
import app.graph.NodeList;
import app.graph.Slot;

/**
 * The segments along the four sides of a node's box, three per side (the layer, the sublayer and
 * the superlayer; a side n is taken as (4 + n) &amp; 3), and the arcs linked to the node.
 */
interface LayerData {
    SegmentStrategy getLayer(int side);

    SegmentStrategy getSublayer(int side);

    SegmentStrategy getSuperlayer(int side);

    /**
     * The length of the side: the box's width for sides 0 and 2, its height for 1 and 3.
     */
    double getPosition(int side);

    /**
     * The sum of the sizes of the side's three segments.
     */
    int getIndexOf(int side);

    NodeList getNodeList();

    Slot getNodeCursor();

    void addEdge(Arc arc);
}
