/*
 * Adapts a wb delegate to DefaultEditorFactory. It builds an Editor for a whole OptionHandler or
 * an ItemEditor for a single OptionItem, each with or without a map, and gets or sets a
 * GuiFactory. Arguments are unwrapped to wa, c, wH or Map, a delegate overload is called, and any
 * result is wrapped back.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.DefaultEditorFactory;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.option.OptionItem;

import java.util.Map;

import z.k.c;
import z.k.wH;
import z.k.wa;
import z.k.wb;

public class DefaultEditorFactoryImpl extends GraphBase implements DefaultEditorFactory
{
    private final wb _delegee;

    public DefaultEditorFactoryImpl(final wb delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    /**
     * The delegate's factory is wrapped as GuiFactory. The setter below passes the delegate a
     * GuiFactory unwrapped to wH.
     */
    public GuiFactory getGuiFactory()
    {
        return (GuiFactory) GraphBase.wrap(_delegee.z(), GuiFactory.class);
    }
    

    public void setGuiFactory(final GuiFactory guiFactory)
    {
        _delegee.z((wH) GraphBase.unwrap(guiFactory, wH.class));
    }
    

    public Editor createEditor(final OptionHandler optionHandler)
    {
        return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(optionHandler, wa.class)), Editor.class);
    }
    

    /**
     * The map also goes through unwrap with Map.class, so the cast back to Map needs unwrap to
     * yield a Map.
     */
    public Editor createEditor(final OptionHandler optionHandler, final Map map)
    {
        return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(optionHandler, wa.class), (Map) GraphBase.unwrap(map, Map.class)), Editor.class);
    }
    

    /**
     * Takes an OptionItem instead of an OptionHandler and returns an ItemEditor for that one item
     * rather than an Editor.
     */
    public ItemEditor createEditor(final OptionItem optionItem)
    {
        return (ItemEditor) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class)), ItemEditor.class);
    }
    

    public ItemEditor createEditor(final OptionItem optionItem, final Map map)
    {
        return (ItemEditor) GraphBase.wrap(_delegee.z((c) GraphBase.unwrap(optionItem, c.class), (Map) GraphBase.unwrap(map, Map.class)), ItemEditor.class);
    }
    


}
