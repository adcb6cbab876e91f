/*
 * Exposes a group-node realizer serializer by building on the shape-node realizer serializer and
 * forwarding to a group-specific delegate. The same delegate is given to the superclass and kept
 * here. The overrides for name, realizer class, write and parse replace the shape-serializer
 * behaviour with the delegate's own answers. Write and parse unwrap the API-typed realizer, writer
 * and contexts, while the DOM node passes through unchanged.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.GroupNodeRealizerSerializer;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;
import com.intellij.openapi.graph.io.graphml.output.GraphMLWriteContext;
import com.intellij.openapi.graph.io.graphml.output.XmlWriter;
import com.intellij.openapi.graph.view.NodeRealizer;

import graph.view.NodeRealizerDelegate;
import graph.io.graphml.graph2d.GroupNodeRealizerSerializerDelegate;
import graph.io.graphml.output.WriteContextDelegate;
import graph.io.graphml.output.XmlWriterDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public class GroupNodeRealizerSerializerImpl extends ShapeNodeRealizerSerializerImpl
        implements GroupNodeRealizerSerializer
{
    /**
     * The same object the superclass received, kept with its group type so the overrides below can
     * call it directly.
     */
    private final GroupNodeRealizerSerializerDelegate _delegee;

    public GroupNodeRealizerSerializerImpl(final graph.io.graphml.graph2d.GroupNodeRealizerSerializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public String getName()
    {
        // Overrides the shape serializer's name with the one the group delegate reports.
        return _delegee.getName();
    }

    @Override
    public Class getRealizerClass()
    {
        // The realizer class also comes from the group delegate, replacing the value inherited
        // from the shape serializer.
        return _delegee.getRealizerClass();
    }


    @Override
    public void write(NodeRealizer _nodeRealizer, XmlWriter _xmlWriter, GraphMLWriteContext _graphMLWriteContext) throws Throwable
    {
        // The realizer, writer and context are unwrapped in parameter order; nothing is caught, so
        // any Throwable from the delegate reaches the caller.
        _delegee.write((NodeRealizerDelegate) GraphBase.unwrap(_nodeRealizer, NodeRealizerDelegate.class), (XmlWriterDelegate) GraphBase.unwrap(_xmlWriter, XmlWriterDelegate.class), (WriteContextDelegate) GraphBase.unwrap(_graphMLWriteContext, WriteContextDelegate.class));
    }

    @Override
    public void parse(NodeRealizer _nodeRealizer, org.w3c.dom.Node _node, GraphMLParseContext _graphMLParseContext) throws Throwable
    {
        // The parse context and the realizer are unwrapped, but the DOM node already has the type
        // the delegate expects.
        _delegee.parse((NodeRealizerDelegate) GraphBase.unwrap(_nodeRealizer, NodeRealizerDelegate.class), _node, (ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class));
    }
}
