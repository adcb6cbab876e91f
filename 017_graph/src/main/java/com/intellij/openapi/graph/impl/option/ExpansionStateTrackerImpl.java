/*
 * Adapts a gp delegate to ExpansionStateTracker, reading the expanded flag through the delegate's
 * z() and writing it through z(boolean). No state is kept here.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ExpansionStateTracker;

import z.k.gp;

public class ExpansionStateTrackerImpl extends GraphBase implements ExpansionStateTracker
{
    private final gp _delegee;

    public ExpansionStateTrackerImpl(final gp delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public boolean isExpanded()
    {
        return _delegee.z();
    }
    

    public void setExpanded(final boolean isExpanded)
    {
        _delegee.z(isExpanded);
    }
    


}
