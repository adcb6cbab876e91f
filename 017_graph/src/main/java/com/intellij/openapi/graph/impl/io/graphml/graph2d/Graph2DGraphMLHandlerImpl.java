/*
 * Manages the realizer serializers registered with a 2D GraphML handler by forwarding add and
 * remove calls to a handler delegate. The delegate also goes to the GraphML handler superclass, so
 * the general handling comes from there. Each serializer passed in is unwrapped to its delegate
 * type before forwarding, so the registered list is held by the delegate, not by this wrapper.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.impl.io.graphml.GraphMLHandlerImpl;
import com.intellij.openapi.graph.io.graphml.graph2d.EdgeRealizerSerializer;
import com.intellij.openapi.graph.io.graphml.graph2d.Graph2DGraphMLHandler;
import com.intellij.openapi.graph.io.graphml.graph2d.NodeRealizerSerializer;

import graph.io.graphml.graph2d.EdgeRealizerSerializerDelegate;
import graph.io.graphml.graph2d.Graph2DGraphMLHandlerDelegate;
import graph.io.graphml.graph2d.NodeRealizerSerializerDelegate;

public class Graph2DGraphMLHandlerImpl extends GraphMLHandlerImpl
        implements Graph2DGraphMLHandler
{
    /**
     * Typed as the 2D handler delegate so the registration methods can call it without a cast.
     */
    private final Graph2DGraphMLHandlerDelegate _delegee;

    public Graph2DGraphMLHandlerImpl(final graph.io.graphml.graph2d.Graph2DGraphMLHandlerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public void addNodeRealizerSerializer(NodeRealizerSerializer _nodeRealizerSerializer)
    {
        // Registration is stored by the delegate; this wrapper keeps no list of its own.
        _delegee.addNodeRealizerSerializer((NodeRealizerSerializerDelegate) GraphBase.unwrap(_nodeRealizerSerializer, NodeRealizerSerializerDelegate.class));
    }

    public void addEdgeRealizerSerializer(EdgeRealizerSerializer _edgeRealizerSerializer)
    {
        // Edge serializers are registered separately from node serializers, each through its own
        // delegate method.
        _delegee.addEdgeRealizerSerializer((EdgeRealizerSerializerDelegate) GraphBase.unwrap(_edgeRealizerSerializer, EdgeRealizerSerializerDelegate.class));
    }

    public void removeNodeRealizerSerializer(NodeRealizerSerializer _nodeRealizerSerializer)
    {
        // Removal is forwarded with the unwrapped serializer, so whether it matches an earlier
        // registration is decided by the delegate.
        _delegee.removeNodeRealizerSerializer((NodeRealizerSerializerDelegate) GraphBase.unwrap(_nodeRealizerSerializer, NodeRealizerSerializerDelegate.class));
    }

    public void removeEdgeRealizerSerializer(EdgeRealizerSerializer _edgeRealizerSerializer)
    {
        // Edge serializer removal follows the same rule as node removal: the match is made by the
        // delegate.
        _delegee.removeEdgeRealizerSerializer((EdgeRealizerSerializerDelegate) GraphBase.unwrap(_edgeRealizerSerializer, EdgeRealizerSerializerDelegate.class));
    }
}
