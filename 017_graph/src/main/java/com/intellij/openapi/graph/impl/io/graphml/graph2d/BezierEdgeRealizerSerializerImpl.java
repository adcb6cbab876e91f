/*
 * Exposes a Bezier-edge realizer serializer by giving its delegate to the edge-realizer-serializer
 * superclass and keeping it for three getters. Name, namespace URI and realizer class are returned
 * as the delegate reports them. Write and parse are not overridden here, so they come from the
 * superclass.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.io.graphml.graph2d.BezierEdgeRealizerSerializer;

import graph.io.graphml.graph2d.BezierEdgeRealizerSerializerDelegate;

public class BezierEdgeRealizerSerializerImpl extends AbstractEdgeRealizerSerializerImpl
        implements BezierEdgeRealizerSerializer
{
    private final BezierEdgeRealizerSerializerDelegate _delegee;

    public BezierEdgeRealizerSerializerImpl(final graph.io.graphml.graph2d.BezierEdgeRealizerSerializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public String getName()
    {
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


}
