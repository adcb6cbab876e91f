/*
 * Exposes a generic group-node realizer serializer by layering group-specific forwarding over the
 * generic node-realizer serializer. The same delegate is given to the superclass and kept here, so
 * the overrides below take precedence for name, realizer class, write and parse. The namespace URI
 * is not overridden and so comes from the superclass. Write and parse unwrap the API-typed
 * arguments to delegate types, while the DOM node is passed through unchanged.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.GenericGroupNodeRealizerSerializer;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;
import com.intellij.openapi.graph.io.graphml.output.GraphMLWriteContext;
import com.intellij.openapi.graph.io.graphml.output.XmlWriter;
import com.intellij.openapi.graph.view.NodeRealizer;

import graph.view.NodeRealizerDelegate;
import graph.io.graphml.graph2d.GenericGroupNodeRealizerSerializerDelegate;
import graph.io.graphml.output.WriteContextDelegate;
import graph.io.graphml.output.XmlWriterDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public class GenericGroupNodeRealizerSerializerImpl extends GenericNodeRealizerSerializerImpl
        implements GenericGroupNodeRealizerSerializer
{
    /**
     * This holds the same object the superclass received, typed for the group serializer so that
     * its overrides need no cast.
     */
    private final GenericGroupNodeRealizerSerializerDelegate _delegee;

    public GenericGroupNodeRealizerSerializerImpl(final graph.io.graphml.graph2d.GenericGroupNodeRealizerSerializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public String getName()
    {
        // Overrides the superclass getter so the name reported is the group delegate's own.
        return _delegee.getName();
    }

    @Override
    public Class getRealizerClass()
    {
        // The realizer class likewise comes from the group delegate rather than from the
        // superclass path.
        return _delegee.getRealizerClass();
    }


    @Override
    public void write(NodeRealizer _nodeRealizer, XmlWriter _xmlWriter, GraphMLWriteContext _graphMLWriteContext) throws Throwable
    {
        // The realizer, writer and context are unwrapped in parameter order, and any Throwable
        // from the delegate reaches the caller.
        _delegee.write((NodeRealizerDelegate) GraphBase.unwrap(_nodeRealizer, NodeRealizerDelegate.class), (XmlWriterDelegate) GraphBase.unwrap(_xmlWriter, XmlWriterDelegate.class), (WriteContextDelegate) GraphBase.unwrap(_graphMLWriteContext, WriteContextDelegate.class));
    }

    @Override
    public void parse(NodeRealizer _nodeRealizer, org.w3c.dom.Node _node, GraphMLParseContext _graphMLParseContext) throws Throwable
    {
        // Only the realizer and the context are converted; the org.w3c.dom node already matches
        // the delegate's parameter type.
        _delegee.parse((NodeRealizerDelegate) GraphBase.unwrap(_nodeRealizer, NodeRealizerDelegate.class), _node, (ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class));
    }
}
