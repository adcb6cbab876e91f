/*
 * Exposes an arc-edge realizer serializer through the public API by forwarding every call to one
 * delegate. Name, namespace URI and realizer class come straight from the delegate. Write and
 * parse first turn each API-typed argument into its delegate type with GraphBase.unwrap and then
 * pass them on. The DOM node given to parse is not converted, because the delegate takes the same
 * org.w3c.dom type.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.ArcEdgeRealizerSerializer;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;
import com.intellij.openapi.graph.io.graphml.output.GraphMLWriteContext;
import com.intellij.openapi.graph.io.graphml.output.XmlWriter;
import com.intellij.openapi.graph.view.EdgeRealizer;

import graph.view.EdgeRealizerDelegate;
import graph.io.graphml.graph2d.ArcEdgeRealizerSerializerDelegate;
import graph.io.graphml.output.WriteContextDelegate;
import graph.io.graphml.output.XmlWriterDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public class ArcEdgeRealizerSerializerImpl extends AbstractEdgeRealizerSerializerImpl
        implements ArcEdgeRealizerSerializer
{
    /**
     * The superclass receives this same object; keeping it with its arc-specific type lets the
     * overrides below call it directly.
     */
    private final ArcEdgeRealizerSerializerDelegate _delegee;

    public ArcEdgeRealizerSerializerImpl(final graph.io.graphml.graph2d.ArcEdgeRealizerSerializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public String getName()
    {
        // The name and namespace returned here are used as given; this class adds no default of
        // its own.
        return _delegee.getName();
    }

    public String getNamespaceURI()
    {
        return _delegee.getNamespaceURI();
    }

    public Class getRealizerClass()
    {
        return _delegee.getRealizerClass();
    }


    @Override
    public void write(EdgeRealizer _edgeRealizer, XmlWriter _xmlWriter, GraphMLWriteContext _graphMLWriteContext) throws Throwable
    {
        // The realizer, writer and context are unwrapped in parameter order, and any Throwable
        // from the delegate reaches the caller unchanged.
        _delegee.write((EdgeRealizerDelegate) GraphBase.unwrap(_edgeRealizer, EdgeRealizerDelegate.class), (XmlWriterDelegate) GraphBase.unwrap(_xmlWriter, XmlWriterDelegate.class), (WriteContextDelegate) GraphBase.unwrap(_graphMLWriteContext, WriteContextDelegate.class));
    }

    @Override
    public void parse(EdgeRealizer _edgeRealizer, org.w3c.dom.Node _node, GraphMLParseContext _graphMLParseContext) throws Throwable
    {
        // Only the realizer and the parse context are unwrapped; the DOM node is passed through as
        // received.
        _delegee.parse((EdgeRealizerDelegate) GraphBase.unwrap(_edgeRealizer, EdgeRealizerDelegate.class), _node, (ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class));
    }
}
