/*
 * Adapts a delegate drop-target listener to the ColumnDropTargetListener interface. Drag-and-drop
 * events are forwarded unchanged, while the table support and insets go through GraphBase.unwrap
 * on the way in and GraphBase.wrap on the way out. The number and flag settings are plain
 * pass-throughs, but the delegate's setter names do not mirror its getter names, so each getter
 * and setter pair keeps its own mapping.
 */
package com.intellij.openapi.graph.impl.view.tabular;

import com.intellij.openapi.graph.geom.YInsets;
import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.view.tabular.ColumnDropTargetListener;
import com.intellij.openapi.graph.view.tabular.TableSupport;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import z.F.g.W;
import z.z.A;

public class ColumnDropTargetListenerImpl extends GraphBase implements ColumnDropTargetListener
{
  private final z.F.g.V _delegee;

  public ColumnDropTargetListenerImpl(final z.F.g.V delegee)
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

  public double getDefaultWidth()
  {
    return _delegee.z();
  }

  /**
   * The default width is written through g(double), while z(double) serves setDefaultMinimumWidth.
   * Swapping these calls would store the value in the other width.
   */
  public void setDefaultWidth(final double defaultWidth)
  {
    _delegee.g(defaultWidth);
  }

  public double getDefaultMinimumWidth()
  {
    return _delegee.l();
  }

  public void setDefaultMinimumWidth(final double defaultWidth)
  {
    _delegee.z(defaultWidth);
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

  public double getDrawableHeight()
  {
    return _delegee.g();
  }

  /**
   * Drawable height is written through l(double) and read back through g().
   */
  public void setDrawableHeight(final double drawableHeight)
  {
    _delegee.l(drawableHeight);
  }
}
