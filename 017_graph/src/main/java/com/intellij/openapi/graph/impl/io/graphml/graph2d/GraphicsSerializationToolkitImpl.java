/*
 * Wraps a graphics serialization toolkit delegate so it can serve as the public toolkit type. It
 * adds no methods of its own; the constructor hands the delegate to GraphBase and keeps a typed
 * reference to it.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.GraphicsSerializationToolkit;

import graph.io.graphml.graph2d.GraphicsSerializationToolkitDelegate;

public class GraphicsSerializationToolkitImpl extends GraphBase
        implements GraphicsSerializationToolkit
{
    private final GraphicsSerializationToolkitDelegate _delegee;

    public GraphicsSerializationToolkitImpl(final graph.io.graphml.graph2d.GraphicsSerializationToolkitDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


}
