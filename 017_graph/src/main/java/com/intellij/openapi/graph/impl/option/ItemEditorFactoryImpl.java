/*
 * Creates editors for option items by forwarding to a delegee. Each OptionItem argument is
 * unwrapped and cast to the delegee's item type, and the editor that comes back is wrapped as
 * ItemEditor. The GuiFactory the delegee holds can be read, wrapped as GuiFactory, or replaced
 * through setGuiFactory, which unwraps the new factory to the delegee's factory type.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.ItemEditorFactory;
import com.intellij.openapi.graph.option.OptionItem;

import java.util.Map;

public class ItemEditorFactoryImpl extends GraphBase implements ItemEditorFactory
{
  private final z.k.wr _delegee;

  public ItemEditorFactoryImpl(final z.k.wr _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  public ItemEditor createEditor(final OptionItem _optionItem )
  {
    return ((ItemEditor) GraphBase.wrap(this._delegee.z((z.k.c) GraphBase.unwrap(_optionItem, z.k.c.class)), ItemEditor.class));
  }

  /**
   * Works like the single-argument form, but the map is also unwrapped, cast back to Map and
   * passed to the delegee.
   */
  public ItemEditor createEditor(final OptionItem _optionItem, final Map _map )
  {
    return ((ItemEditor) GraphBase.wrap(this._delegee.z((z.k.c) GraphBase.unwrap(_optionItem, z.k.c.class), (Map) GraphBase.unwrap(_map, Map.class)), ItemEditor.class));
  }

  public GuiFactory getGuiFactory()
  {
    return ((GuiFactory) GraphBase.wrap(this._delegee.z(), GuiFactory.class));
  }

  public void setGuiFactory(final GuiFactory _guiFactory )
  {
    this._delegee.z((z.k.wH) GraphBase.unwrap(_guiFactory, z.k.wH.class));
  }
}
