package app.spatial.grid;

import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

/**
 * Keeps the grid in step with graph events: types 0 and 6 add the node, type 2 removes it, and
 * other types are ignored.
 */
public class NodeGridIndex implements GraphListener {

    private AbstractGrid grid;

    public NodeGridIndex(AbstractGrid index) {
        this.grid = index;
    }

    public void onGraphEvent(GraphEvent event) {
        if (event.getType() == 0 || event.getType() == 6) {
            Node node = (Node) event.getSource();
            // The node's graph must be a LayoutGraph, or the cast throws ClassCastException.
            LayoutGraph graph = (LayoutGraph) node.getGraph();
            NodeLayout nodeLayout = graph.getNodeBox(node);
            grid.addNode(node, nodeLayout);
        }

        if (event.getType() == 2) {
            Node node = (Node) event.getSource();
            LayoutGraph graph = (LayoutGraph) node.getGraph();
            // Removal uses the box as it is now, so it must equal the box used on insertion.
            NodeLayout nodeLayout = graph.getNodeBox(node);
            grid.removeNode(node, nodeLayout);
        }

    }
}
