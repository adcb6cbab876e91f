/*
 * Adapts a node-port read delegate to the public read-handler interface. The constructor passes
 * the delegate to the input-handler superclass and also keeps it here, and each method forwards to
 * it. Key acceptance hands over the DOM element unchanged, while applying defaults first converts
 * the parse context to its delegate type.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.impl.io.graphml.input.AbstractInputHandlerImpl;
import com.intellij.openapi.graph.io.graphml.graph2d.AbstractReadNodePortHandler;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;

import org.w3c.dom.Element;

import graph.io.graphml.graph2d.NodePortReadDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public abstract class AbstractReadNodePortHandlerImpl extends AbstractInputHandlerImpl
        implements AbstractReadNodePortHandler
{
    /**
     * The same object is given to the superclass; this field keeps its node-port type so the two
     * calls below need no cast.
     */
    private final NodePortReadDelegate _delegee;

    public AbstractReadNodePortHandlerImpl(final graph.io.graphml.graph2d.NodePortReadDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public boolean acceptKey(Element _element)
    {
        // Whether an element is accepted is decided by the delegate alone; nothing is checked
        // here.
        return _delegee.accepts(_element);
    }


    @Override
    public void applyDefault(GraphMLParseContext _graphMLParseContext) throws Throwable
    {
        // Any Throwable from the delegate reaches the caller, since nothing is caught.
        _delegee.applyDefault((ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class));
    }
}
