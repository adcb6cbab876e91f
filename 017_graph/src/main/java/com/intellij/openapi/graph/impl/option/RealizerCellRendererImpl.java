/*
 * Presents one wrapped renderer object through the public RealizerCellRenderer interface, along
 * with two nested icon wrappers. Every method forwards to the object passed to the constructor.
 * The base class receives the same object, so both views share that single instance and its state.
 * Cell values go through GraphBase.unwrap on the way in, and returned components come back as is.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.RealizerCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JTable;

import z.k.f;
import z.k.g6;
import z.k.lA;

public class RealizerCellRendererImpl extends GraphBase implements RealizerCellRenderer
{
  /**
   * Also handed to super, so the wrapper and its base class always refer to the same instance.
   */
  private final f _delegee;

  public RealizerCellRendererImpl(final f delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * The getters and setters do not pair by letter. Width is read with z() and written with g(int).
   * Height is read with g() and written with z(int).
   */
  public int getItemWidth()
  {
    return _delegee.z();
  }

  public void setItemWidth(int width)
  {
    _delegee.g(width);
  }

  public int getItemHeight()
  {
    return _delegee.g();
  }

  public void setItemHeight(int height)
  {
    _delegee.z(height);
  }

  /**
   * Only the value goes through GraphBase.unwrap, with Object.class as the target. The list, index
   * and flags are passed unchanged.
   */
  public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
  {
    return _delegee.getListCellRendererComponent(list, (Object) GraphBase.unwrap(value, Object.class), index, isSelected, cellHasFocus);
  }

  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
  {
    return _delegee.getTableCellRendererComponent(table, (Object) GraphBase.unwrap(value, Object.class), isSelected, hasFocus, row, column);
  }

  /**
   * Forwards icon size and painting to its wrapped object and adds no state of its own.
   */
  public static class NodeRealizerIconImpl extends GraphBase implements NodeRealizerIcon
  {
    private final g6 _delegee;

    public NodeRealizerIconImpl(final g6 delegee)
    {
      super(delegee);
      _delegee = delegee;
    }


    public int getIconHeight()
    {
      return _delegee.getIconHeight();
    }

    public int getIconWidth()
    {
      return _delegee.getIconWidth();
    }

    public void paintIcon(Component component,Graphics graphics,int x,int y)
    {
      _delegee.paintIcon(component, graphics, x, y);
    }
  }
  /**
   * Like the node icon, but adds a drawing-bends flag, read through z() and written through
   * z(boolean).
   */
  public static class EdgeRealizerIconImpl extends GraphBase implements EdgeRealizerIcon
  {
    private final lA _delegee;

    public EdgeRealizerIconImpl(final lA delegee)
    {
      super(delegee);
      _delegee = delegee;
    }


    public boolean isDrawingBends()
    {
      return _delegee.z();
    }

    public void setDrawingBends(boolean drawingBends)
    {
      _delegee.z(drawingBends);
    }

    public int getIconHeight()
    {
      return _delegee.getIconHeight();
    }

    public int getIconWidth()
    {
      return _delegee.getIconWidth();
    }

    public void paintIcon(Component component,Graphics graphics,int x,int y)
    {
      _delegee.paintIcon(component, graphics, x, y);
    }
  }
}
