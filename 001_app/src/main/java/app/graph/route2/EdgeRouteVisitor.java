package app.graph.route2;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Interface for visitors of edge routing paths.
 */
public interface EdgeRouteVisitor {
    /**
     * Processes given node.
     * @param graph specified graph
     * @param path node to process
     */
    public void visitNode(LayoutGraph graph, Node path);
    
}
