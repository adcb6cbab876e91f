/*
 * Adapts a node-port write delegate to the public write-handler interface. The delegate goes to
 * the output-handler superclass and is also kept here for forwarding.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.io.graphml.output.AbstractOutputHandlerImpl;
import com.intellij.openapi.graph.io.graphml.graph2d.AbstractWriteNodePortHandler;

import java.util.Collection;

import graph.io.graphml.graph2d.NodePortWriteDelegate;

public abstract class AbstractWriteNodePortHandlerImpl extends AbstractOutputHandlerImpl
        implements AbstractWriteNodePortHandler
{
    private final NodePortWriteDelegate _delegee;

    public AbstractWriteNodePortHandlerImpl(final graph.io.graphml.graph2d.NodePortWriteDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public Collection getKeyDefinitionAttributes()
    {
        // Returns the delegate's raw Collection as it is, without wrapping its elements or copying
        // them here.
        return _delegee.getKeyDefinitionAttributes();
    }
}
