package app.layout2;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.EdgeList;

/**
 * Places an edge label relative to the path of its edge: the data it computes for a label box is
 * what placeLabel turns back into a box.
 */
public interface EdgeCostModel {
    public Object createDefaultInfo();

    public Object computePolarData(DoubleRect box, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode);

    public DoubleRect placeLabel(Bounds labelSize, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode, Object data);

    /**
     * The candidate positions for the label.
     */
    public EdgeList createEdgeLabelLayouts(Vertex label, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode);
}
