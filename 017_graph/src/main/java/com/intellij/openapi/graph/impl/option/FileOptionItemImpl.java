/*
 * Adapts an m delegate as a FileOptionItem on top of StringBasedOptionItemImpl. Only getType is
 * overridden, and it is answered by the delegate's z.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.option.FileOptionItem;

import z.k.m;

public class FileOptionItemImpl extends StringBasedOptionItemImpl implements FileOptionItem
{
    private final m _delegee;

    public FileOptionItemImpl(final m delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    @Override
    public String getType()
    {
        return _delegee.z();
    }
    


}
