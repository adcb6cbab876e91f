package app.config;

import java.util.Map;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;

/**
 * Creates the graph, nodes and arcs of a copy; the hooks run before and after the elements are
 * copied, the maps taking each original node and arc to its copy.
 */
public interface CopyFactory {
    public Graph createGraph();

    public Node createNode(Graph to, Node original);

    public Arc createEdge(Graph to, Node newSource, Node newTarget, Arc original);

    public void beforeCopy(Graph from, Graph to);

    public void afterCopy(Graph from, Graph to, Map nodeMap, Map edgeMap);
}
