/*
 * Adapts a C delegate as a DoubleOptionItem on top of ObjectOptionItemImpl, overriding getType and
 * setValue so both reach this class's own typed delegate reference.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.DoubleOptionItem;

import z.k.C;

public class DoubleOptionItemImpl extends ObjectOptionItemImpl implements DoubleOptionItem
{
    private final C _delegee;

    public DoubleOptionItemImpl(final C delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public String getType()
    {
        return _delegee.z();
    }
    

    @Override
    public void setValue(final Object x)
    {
        _delegee.z(GraphBase.unwrap(x, Object.class));
    }
    


}
