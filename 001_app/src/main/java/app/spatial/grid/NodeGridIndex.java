package app.spatial.grid;

import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * Keeps the grid in step with graph events: a node created or reinserted is added, a node being
 * removed is removed, and other types are ignored.
 */
public class NodeGridIndex implements GraphListener {

    private AbstractGrid grid;

    public NodeGridIndex(AbstractGrid index) {
        this.grid = index;
    }

    public void onGraphEvent(GraphEvent event) {
        if (event.getType() == GraphEvent.NODE_CREATED || event.getType() == GraphEvent.NODE_REINSERTED) {
            Node node = (Node) event.getSource();
            // The node's graph must be a LayoutGraph, or the cast throws ClassCastException.
            LayoutGraph graph = (LayoutGraph) node.getGraph();
            NodeLayout nodeLayout = graph.getNodeBox(node);
            grid.addNode(node, nodeLayout);
        }

        if (event.getType() == GraphEvent.NODE_REMOVING) {
            Node node = (Node) event.getSource();
            LayoutGraph graph = (LayoutGraph) node.getGraph();
            // Removal uses the box as it is now, so it must equal the box used on insertion.
            NodeLayout nodeLayout = graph.getNodeBox(node);
            grid.removeNode(node, nodeLayout);
        }

    }
}
