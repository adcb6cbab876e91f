/*
 * Adapts a delegate drop-target listener to the RowDropTargetListener interface, mirroring the
 * column listener with heights in place of widths. Drag-and-drop events are forwarded unchanged,
 * while the table support and insets go through GraphBase.unwrap on the way in and GraphBase.wrap
 * on the way out. The delegate's setter names do not mirror its getter names, so each getter and
 * setter pair keeps its own mapping.
 */
package com.intellij.openapi.graph.impl.view.tabular;

import com.intellij.openapi.graph.geom.YInsets;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.tabular.RowDropTargetListener;
import com.intellij.openapi.graph.view.tabular.TableSupport;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import z.F.g.W;
import z.F.g.x;
import z.z.A;

public class RowDropTargetListenerImpl extends GraphBase implements RowDropTargetListener
{
  private final x _delegee;

  public RowDropTargetListenerImpl(final x delegee)
  {
    super(delegee);
    _delegee = delegee;
  }

  public TableSupport getTableSupport()
  {
    return (TableSupport) GraphBase.wrap(_delegee.z(), TableSupport.class);
  }

  public void setTableSupport(final TableSupport tableSupport)
  {
    // The table support is unwrapped and cast to the delegate's table type. The cast throws
    // ClassCastException if the unwrapped object is of another type.
    _delegee.z((W) GraphBase.unwrap(tableSupport, W.class));
  }

  public void dragEnter(final DropTargetDragEvent dropTargetDragEvent)
  {
    _delegee.dragEnter(dropTargetDragEvent);
  }

  public void dragOver(final DropTargetDragEvent dropTargetDragEvent)
  {
    _delegee.dragOver(dropTargetDragEvent);
  }

  public void dropActionChanged(final DropTargetDragEvent dropTargetDragEvent)
  {
    _delegee.dropActionChanged(dropTargetDragEvent);
  }

  public void dragExit(final DropTargetEvent dropTargetEvent)
  {
    _delegee.dragExit(dropTargetEvent);
  }

  public void drop(final DropTargetDropEvent dropTargetDropEvent)
  {
    _delegee.drop(dropTargetDropEvent);
  }

  public double getDefaultHeight()
  {
    return _delegee.z();
  }

  /**
   * The default height is written through g(double), while z(double) serves
   * setDefaultMinimumHeight. Swapping these calls would store the value in the other height.
   */
  public void setDefaultHeight(final double defaultHeight)
  {
    _delegee.g(defaultHeight);
  }

  public double getDefaultMinimumHeight()
  {
    return _delegee.l();
  }

  public void setDefaultMinimumHeight(final double defaultHeight)
  {
    _delegee.z(defaultHeight);
  }

  public YInsets getDefaultInsets()
  {
    return (YInsets) GraphBase.wrap(_delegee.z(), YInsets.class);
  }

  public void setDefaultInsets(final YInsets defaultInsets)
  {
    _delegee.z((A) GraphBase.unwrap(defaultInsets, A.class));
  }

  public int getMaxLevel()
  {
    return _delegee.z();
  }

  public void setMaxLevel(final int maxLevel)
  {
    _delegee.z(maxLevel);
  }

  public boolean isUsingTableDefaults()
  {
    return _delegee.z();
  }

  public void setUsingTableDefaults(final boolean usingTableDefaults)
  {
    _delegee.z(usingTableDefaults);
  }

  public double getDrawableWidth()
  {
    return _delegee.g();
  }

  /**
   * Drawable width is written through l(double) and read back through g().
   */
  public void setDrawableWidth(final double drawableWidth)
  {
    _delegee.l(drawableWidth);
  }
}
