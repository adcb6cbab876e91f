/*
 * Abstract adapter exposing a w_ delegate as a DefaultCompoundEditor. It offers child editors by
 * index or by iterator, the commit, adopt and reset value calls, and property-change and
 * vetoable-change listener registration on its children. Each method forwards directly to one
 * delegate method, and only getEditor wraps its result. Listener and property-name arguments are
 * passed unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.DefaultCompoundEditor;
import com.intellij.openapi.graph.option.Editor;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.Iterator;

import z.k.w_;

public abstract class DefaultCompoundEditorImpl extends GraphBase implements DefaultCompoundEditor
{
    /**
     * Typed delegate reference, also handed to GraphBase and never reassigned.
     */
    private final w_ _delegee;

    public DefaultCompoundEditorImpl(final w_ delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public int editorCount()
    {
        return _delegee.z();
    }
    

    /**
     * No bounds check is done here, so an out-of-range index is left to the delegate.
     */
    public Editor getEditor(final int index)
    {
        return (Editor) GraphBase.wrap(_delegee.z(index), Editor.class);
    }
    

    /**
     * Unlike getEditor, the iterator and its elements are returned without going through wrap.
     */
    public Iterator editors()
    {
        return _delegee.z();
    }
    

    /**
     * commitValue, adoptItemValue and resetValue map to the delegate's g, l and no-argument z, the
     * same mapping EditorImpl uses.
     */
    public void commitValue()
    {
        _delegee.g();
    }
    

    public void adoptItemValue()
    {
        _delegee.l();
    }
    

    public void resetValue()
    {
        _delegee.z();
    }
    

    public void addChildPropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        _delegee.z(propertyChangeListener);
    }
    

    public void removeChildPropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        _delegee.g(propertyChangeListener);
    }
    

    /**
     * The string is passed as the property name, and each named form uses a two-argument delegate
     * overload separate from the unnamed form's.
     */
    public void addChildPropertyChangeListener(final String str, final PropertyChangeListener propertyChangeListener)
    {
        _delegee.z(str, propertyChangeListener);
    }
    

    public void removeChildPropertyChangeListener(final String str, final PropertyChangeListener propertyChangeListener)
    {
        _delegee.g(str, propertyChangeListener);
    }
    

    /**
     * For vetoable listeners, add calls g and remove calls z, the reverse of the property-change
     * pair above.
     */
    public void addChildVetoableChangeListener(final VetoableChangeListener vetoableChangeListener)
    {
        _delegee.g(vetoableChangeListener);
    }
    

    public void removeChildVetoableChangeListener(final VetoableChangeListener vetoableChangeListener)
    {
        _delegee.z(vetoableChangeListener);
    }
    

    public void addChildVetoableChangeListener(final String str, final VetoableChangeListener vetoableChangeListener)
    {
        _delegee.z(str, vetoableChangeListener);
    }
    

    public void removeChildVetoableChangeListener(final String str, final VetoableChangeListener vetoableChangeListener)
    {
        _delegee.g(str, vetoableChangeListener);
    }
    


}
