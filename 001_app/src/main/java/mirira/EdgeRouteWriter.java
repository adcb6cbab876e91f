package mirira;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import app.geom.DoubleRect;
import app.geom.Rect;

class EdgeRouteWriter
{
    private final Arc edge;
    private final Vertex writer;
    private final Node node;

    EdgeRouteWriter(Vertex peer, Arc edge, Node targetNode) {
        writer = peer;
        this.edge = edge;
        node = targetNode;
    }

    void route(LayoutGraph layout) {
        // Bounds, edge points and end boxes are read before removeNode, so they reflect the node
        // and its edge as they were placed.
        Rect bounds = layout.getNodeBounds(node);
        DoubleRect rect = new DoubleRect(bounds);
        writer.setLabelModel(rect);
        // The label takes the node's box; its model computes the label's parameter for that box from
        // the edge points and both end boxes, which is stored on the label.
        Object labelSettings = writer.getLabelStrategy().computePolarData(rect, layout.edgePointsOf(edge), layout.nodeBoxOf(edge.getSource()), layout.nodeBoxOf(edge.getTarget()));
        writer.setUserData(labelSettings);
        layout.removeNode(node);
    }

    static Node getNode(EdgeRouteWriter w) {
        return w.node;
    }

    static Arc getEdge(EdgeRouteWriter w) {
        return w.edge;
    }
}
