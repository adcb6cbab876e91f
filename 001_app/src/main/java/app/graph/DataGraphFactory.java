package app.graph;

/**
 * Creates graphs, nodes and arcs from data objects.
 *
 */
public interface DataGraphFactory
{
    /**
     * Each method builds one element from a caller-supplied data object.
     */
    public Graph createGraph(Object graphDatum);
    
    
    public Node createNode2(Graph graph, Object vertexData);
    
    
    public Arc createEdge(Graph graph, Node source, Node target, Object edgeData);
}
