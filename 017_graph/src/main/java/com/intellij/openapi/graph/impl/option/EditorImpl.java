/*
 * Adapts a gs delegate to Editor. It nests EventImpl, which reports the editor behind an editor
 * event, and ListenerImpl, which forwards editorAdded and editorRemoved to an lt delegate.
 * commitValue, adoptItemValue and resetValue map to the delegate's g, l and z.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.Editor;

import javax.swing.JComponent;

import z.k.g_2;
import z.k.gs;
import z.k.lt;

//inner classes
public class EditorImpl extends GraphBase implements Editor
{
    private final gs _delegee;

    public EditorImpl(final gs delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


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
    

    /**
     * The component is returned as the delegate gives it, without wrap.
     */
    public JComponent getComponent()
    {
        return _delegee.z();
    }
    


   
    
    /**
     * Extends Editor.Event rather than GraphBase. Its event source therefore comes from the
     * delegate's getSource at construction, and the delegate is held only in this field.
     */
    public static class EventImpl extends Editor.Event
    {
        private final g_2 _delegee;

        public EventImpl(final g_2 delegee)
        {
            super(delegee.getSource());
            _delegee = delegee;
        }


        public Editor getEditor()
        {
            return (Editor) GraphBase.wrap(_delegee.z(), Editor.class);
        }
        


    }
    
    public static class ListenerImpl extends GraphBase implements Listener
    {
        private final lt _delegee;

        public ListenerImpl(final lt delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void editorAdded(final Event event)
        {
            _delegee.z((g_2) GraphBase.unwrap(event, g_2.class));
        }
        

        public void editorRemoved(final Event event)
        {
            _delegee.g((g_2) GraphBase.unwrap(event, g_2.class));
        }
        


    }


}
