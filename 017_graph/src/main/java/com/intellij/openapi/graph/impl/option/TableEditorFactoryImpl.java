/*
 * Presents a wrapped editor factory through TableEditorFactory. Model, editor, value-map and
 * factory arguments go through GraphBase.unwrap before being forwarded. Returned factories and
 * editors come back through GraphBase.wrap as the matching public interface. The typical flow is
 * to configure the item factory, GUI factory and flags, then call createEditor for an
 * OptionHandler, and later call resetEditor with the same model and that editor. Four nested
 * classes wrap related objects the same way. Two of them hold only a reference and expose no
 * methods.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.Editor;
import com.intellij.openapi.graph.option.GuiFactory;
import com.intellij.openapi.graph.option.ItemEditor;
import com.intellij.openapi.graph.option.ItemEditorFactory;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.option.TableEditorFactory;

import java.awt.Color;
import java.util.Map;

import z.k.D;
import z.k.gB;
import z.k.gs;
import z.k.lX;
import z.k.wH;
import z.k.wa;
import z.k.wr;
import z.k.x;
import z.k.zO;
import z.k.za;

public class TableEditorFactoryImpl extends GraphBase implements TableEditorFactory
{
  /**
   * The same instance is given to GraphBase, so state set here is visible through the base class
   * too.
   */
  private final x _delegee;

  public TableEditorFactoryImpl(final x delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * Read with g() and written with z(wr). The result is wrapped as ItemEditorFactory.
   */
  public ItemEditorFactory getItemFactory()
  {
    return (ItemEditorFactory) GraphBase.wrap(_delegee.g(), ( Class ) ItemEditorFactory.class);
  }

  public void setItemFactory(ItemEditorFactory factory)
  {
    _delegee.z((wr) GraphBase.unwrap(factory, wr.class));
  }

  /**
   * The two overloads differ only in the values map, which is itself passed through
   * GraphBase.unwrap with Map.class before forwarding.
   */
  public void resetEditor(OptionHandler model,Editor editor)
  {
    _delegee.z((wa) GraphBase.unwrap(model, wa.class), (gs) GraphBase.unwrap(editor, gs.class));
  }

  public void resetEditor(OptionHandler model,Map values,Editor editor)
  {
    _delegee.z((wa) GraphBase.unwrap(model, wa.class), (Map) GraphBase.unwrap(values, Map.class), (gs) GraphBase.unwrap(editor, gs.class));
  }

  /**
   * The flags cross over: autoCommit is read with z() and written with g(boolean), while autoAdopt
   * is read with g() and written with z(boolean). Mixing these up would silently swap the two
   * settings.
   */
  public boolean isAutoCommit()
  {
    return _delegee.z();
  }

  public void setAutoCommit(boolean autoCommit)
  {
    _delegee.g(autoCommit);
  }

  public boolean isAutoAdopt()
  {
    return _delegee.g();
  }

  public void setAutoAdopt(boolean adopt)
  {
    _delegee.z(adopt);
  }

  /**
   * The model is unwrapped to wa, and the created object is wrapped back as Editor. The values
   * overload adds an unwrapped Map argument.
   */
  public Editor createEditor(OptionHandler model)
  {
    return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(model, wa.class)), ( Class ) Editor.class);
  }

  public Editor createEditor(OptionHandler model,Map values)
  {
    return (Editor) GraphBase.wrap(_delegee.z((wa) GraphBase.unwrap(model, wa.class), (Map) GraphBase.unwrap(values, Map.class)), ( Class ) Editor.class);
  }

  /**
   * Read with z() and written with z(wH). The result is wrapped as GuiFactory.
   */
  public GuiFactory getGuiFactory()
  {
    return (GuiFactory) GraphBase.wrap(_delegee.z(), ( Class ) GuiFactory.class);
  }

  public void setGuiFactory(GuiFactory factory)
  {
    _delegee.z((wH) GraphBase.unwrap(factory, wH.class));
  }

  /**
   * Holds one item editor: getEditor wraps the z() result as ItemEditor, and setEditor unwraps to
   * gB.
   */
  public static class ItemEditorOwnerImpl extends GraphBase implements ItemEditorOwner
  {
    private final D _delegee;

    public ItemEditorOwnerImpl(final D delegee)
    {
      super(delegee);
      _delegee = delegee;
    }


    public ItemEditor getEditor()
    {
      return (ItemEditor) GraphBase.wrap(_delegee.z(), ( Class ) ItemEditor.class);
    }

    public void setEditor(ItemEditor editor)
    {
      _delegee.z((gB) GraphBase.unwrap(editor, gB.class));
    }
  }
  /**
   * Only holds its wrapped reference and adds no methods beyond what GraphBase provides.
   */
  public static class InfoPositionImpl extends GraphBase implements InfoPosition
  {
    private final lX _delegee;

    public InfoPositionImpl(final lX delegee)
    {
      super(delegee);
      _delegee = delegee;
    }

  }
  /**
   * Like InfoPositionImpl, it stores the wrapped reference and forwards nothing.
   */
  public static class EditorLocationImpl extends GraphBase implements EditorLocation
  {
    private final zO _delegee;

    public EditorLocationImpl(final zO delegee)
    {
      super(delegee);
      _delegee = delegee;
    }

  }
  /**
   * Forwards twelve colour properties as getter and setter pairs. The letter names on the wrapped
   * object do not match between a getter and its setter, so each pair must be checked individually
   * when it is changed.
   */
  public static class ThemeImpl extends GraphBase implements Theme
  {
    private final za _delegee;

    public ThemeImpl(final za delegee)
    {
      super(delegee);
      _delegee = delegee;
    }


    /**
     * Grid colour is read with F() and written with W(Color). Table background reuses those
     * letters the other way round: it is read with z() and written with F(Color).
     */
    public Color getTableGridColor()
    {
      return _delegee.F();
    }

    public void setTableGridColor(Color c)
    {
      _delegee.W(c);
    }

    public Color getTableViewportBackground()
    {
      return _delegee.w();
    }

    public void setTableViewportBackground(Color c)
    {
      _delegee.R(c);
    }

    public Color getTableBackground()
    {
      return _delegee.z();
    }

    public void setTableBackground(Color c)
    {
      _delegee.F(c);
    }

    public Color getTableForeground()
    {
      return _delegee.R();
    }

    public void setTableForeground(Color c)
    {
      _delegee.z(c);
    }

    public Color getTableSelectionBackground()
    {
      return _delegee.l();
    }

    public void setTableSelectionBackground(Color c)
    {
      _delegee.l(c);
    }

    public Color getTableSelectionForeground()
    {
      return _delegee.g();
    }

    public void setTableSelectionForeground(Color c)
    {
      _delegee.k(c);
    }

    /**
     * Info background is read with W() but written with g(Color). Selection foreground, by
     * contrast, is read with g().
     */
    public Color getInfoBackground()
    {
      return _delegee.W();
    }

    public void setInfoBackground(Color c)
    {
      _delegee.g(c);
    }

    public Color getInfoForeground()
    {
      return _delegee.T();
    }

    public void setInfoForeground(Color c)
    {
      _delegee.Y(c);
    }

    public Color getInfoSelectionBackground()
    {
      return _delegee.k();
    }

    public void setInfoSelectionBackground(Color c)
    {
      _delegee.w(c);
    }

    public Color getInfoSelectionForeground()
    {
      return _delegee.Y();
    }

    public void setInfoSelectionForeground(Color c)
    {
      _delegee.T(c);
    }
  }
}
