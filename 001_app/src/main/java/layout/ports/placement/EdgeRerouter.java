package layout.ports.placement;

import app.layout2.LayoutGraph;

/**
 * Callback that receives a layout graph.
 */
interface EdgeRerouter {
    /**
     * Runs the operation on the given graph.
     * @param compound the layout graph
     */
    void visit(LayoutGraph compound);
}
