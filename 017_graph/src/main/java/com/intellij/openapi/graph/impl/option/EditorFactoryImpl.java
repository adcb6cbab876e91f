/*
 * Adapts a zb delegate to EditorFactory: it creates an Editor for an OptionHandler, with or
 * without a map, and gets or sets the GuiFactory. Arguments are unwrapped to wa, Map or wH, and
 * results are wrapped as Editor or GuiFactory.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.EditorFactory;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.OptionHandler;

import java.util.Map;

import z.k.wH;
import z.k.wa;
import z.k.zb;

public class EditorFactoryImpl extends GraphBase implements EditorFactory
{
    private final zb _delegee;

    public EditorFactoryImpl(final zb delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    public Editor createEditor(final OptionHandler handler)
    {
        return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(handler, wa.class)), Editor.class);
    }
    

    /**
     * Both the handler and the map go through unwrap, and the map is cast back to Map.
     */
    public Editor createEditor(final OptionHandler handler, final Map map)
    {
        return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(handler, wa.class), (Map) GraphBase.unwrap(map, Map.class)), Editor.class);
    }
    

    public GuiFactory getGuiFactory()
    {
        return (GuiFactory) GraphBase.wrap(_delegee.z(), GuiFactory.class);
    }
    

    public void setGuiFactory(final GuiFactory guiFactory)
    {
        _delegee.z((wH) GraphBase.unwrap(guiFactory, wH.class));
    }
    


   
}
