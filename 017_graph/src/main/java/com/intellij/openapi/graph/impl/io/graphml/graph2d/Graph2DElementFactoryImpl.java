/*
 * Builds nodes, edges and ports during GraphML parsing by forwarding to a factory delegate. Each
 * method unwraps the parse context and any node or port arguments to their delegate types. It then
 * wraps the delegate's result back into the public Node, Edge or Port type with GraphBase.wrap, so
 * callers only ever see API types.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.Port;
import com.intellij.openapi.graph.io.graphml.graph2d.Graph2DElementFactory;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;

import graph.base.NodeDelegate;
import graph.io.graphml.PortDelegate;
import graph.io.graphml.graph2d.Graph2DElementFactoryDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public class Graph2DElementFactoryImpl extends GraphBase
        implements Graph2DElementFactory
{
    private final Graph2DElementFactoryDelegate _delegee;

    public Graph2DElementFactoryImpl(final graph.io.graphml.graph2d.Graph2DElementFactoryDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public Node createNode(GraphMLParseContext _graphMLParseContext)
    {
        // The created node is returned only after wrapping; the delegate's own node object is not
        // exposed.
        return (Node) GraphBase.wrap(_delegee.createNode((ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class)), Node.class);
    }

    public Edge createEdge(GraphMLParseContext _graphMLParseContext, Node _node, Port _port, Node _node1, Port _port1)
    {
        // The two node-and-port pairs are unwrapped and passed on in the order they arrive, and
        // the new edge is wrapped as Edge.
        return (Edge) GraphBase.wrap(_delegee.createEdge((ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class), (NodeDelegate) GraphBase.unwrap(_node, NodeDelegate.class), (PortDelegate) GraphBase.unwrap(_port, PortDelegate.class), (NodeDelegate) GraphBase.unwrap(_node1, NodeDelegate.class), (PortDelegate) GraphBase.unwrap(_port1, PortDelegate.class)), Edge.class);
    }

    public Port createPort(GraphMLParseContext _graphMLParseContext, Node _node)
    {
        // The port is created for the given node, and the delegate's result is wrapped as the
        // public Port type.
        return (Port) GraphBase.wrap(_delegee.createPort((ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class), (NodeDelegate) GraphBase.unwrap(_node, NodeDelegate.class)), Port.class);
    }
}
