package app.graph.layout.mapping;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;

/**
 * Creates nodes and edges for a GraphDataMappings.
 */
public interface EdgeFactory {

    /**
     * Creates the route node.
     *
     * @param dm the dm
     * @param sl the sl
     * @param ref the ref
     * @return the node
     */
    public Node createRouteNode(GraphDataMappings dm, EdgeList sl, Object ref);

    /**
     * Creates the dummy node.
     *
     * @param parent the parent
     * @param data the data
     * @return the node
     */
    public Node createDummyNode(GraphDataMappings parent, Object data);

    /**
     * Creates the node.
     *
     * @param parent the parent
     * @param data the data
     * @return the node
     */
    public Node createNode(GraphDataMappings parent, Object data);

    /**
     * Creates the edge with flag.
     *
     * @param parent the parent
     * @param source the source
     * @param target the target
     * @param data the data
     * @param flag the flag
     * @return the arc
     */
    public Arc createEdgeWithFlag(GraphDataMappings parent, Node source, Node target, Object data, boolean flag);

    /**
     * Creates the edge.
     *
     * @param parent the parent
     * @param source the source
     * @param target the target
     * @param data the data
     * @return the arc
     */
    public Arc createEdge(GraphDataMappings parent, Node source, Node target, Object data);

    /**
     * Creates the edge with payload.
     *
     * @param parent the parent
     * @param source the source
     * @param target the target
     * @param sp the sp
     * @param payload the payload
     * @return the arc
     */
    public Arc createEdgeWithPayload(GraphDataMappings parent, Node source, Node target, Object sp, Object payload);

}
