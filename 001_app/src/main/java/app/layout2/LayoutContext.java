/*
 * Gives access to a layout graph and creates node and edge layouts from rectangles, optionally
 * with a style, or with a path and side. These layouts can be set or added for each node or edge.
 */
package app.layout2;

import app.graph.Arc;
import app.graph.Node;
import app.geom.DoubleRect;

public interface LayoutContext {
    public LayoutGraph getLayoutGraph();

    public void setNodeLayout(Node node, GraphSource layout);

    public void addNodeLayout(Node node, GraphSource layout);

    public GraphSource createNodeLayout(Node node, DoubleRect rect);

    public GraphSource createNodeLayoutWithStyle(Node node, DoubleRect rect, LabelModel style);

    public void addEdgeLayout(Arc edge, Vertex layout);

    public void setEdgeLayout(Arc edge, Vertex layout);

    public Vertex createEdgeLayout(Arc edge, DoubleRect rect);

    public Vertex createEdgeLayoutWithPath(Arc edge, DoubleRect rect, EdgeCostModel path, EventPoint side);
}
