package app.layout2;

import app.graph.Arc;
import app.graph.Node;
import app.geom.DoubleRect;

public interface LayoutContext {
    public Config getLayoutGraph();

    public void setNodeLayout(Node node, LayoutNode layout);

    public void addNodeLayout(Node node, LayoutNode layout);

    public LayoutNode createNodeLayout(Node node, DoubleRect rect);

    public LayoutNode createNodeLayoutWithStyle(Node node, DoubleRect rect, LabelModel style);

    public void addEdgeLayout(Arc edge, Vertex layout);

    public void setEdgeLayout(Arc edge, Vertex layout);

    public Vertex createEdgeLayout(Arc edge, DoubleRect rect);

    public Vertex createEdgeLayoutWithPath(Arc edge, DoubleRect rect, NodeData path, SideHandle side);
}
