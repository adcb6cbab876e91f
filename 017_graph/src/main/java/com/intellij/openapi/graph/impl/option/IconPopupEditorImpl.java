/*
 * Adapts a delegee that is a Swing AbstractCellEditor to the IconPopupEditor interface. The same
 * object can therefore edit table cells and also take choices made in a popup menu. Standard
 * cell-editor calls and listener registration go straight through. Cell values pass through
 * GraphBase.unwrap on the way in and GraphBase.wrap on the way out. valueSelected and editCanceled
 * forward a popup choice, or its cancellation, to the delegee.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.IconPopupEditor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;

public class IconPopupEditorImpl extends GraphBase implements IconPopupEditor
{
  private final z.k.lB _delegee;

  public IconPopupEditorImpl(final z.k.lB _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  /**
   * Returns the delegee reference itself, so listeners added or state changed through it are seen
   * by this adapter as well.
   */
  public AbstractCellEditor getAbstractCellEditor()
  {
    return _delegee;
  }

  public Object getCellEditorValue()
  {
    return (GraphBase.wrap((Object) this._delegee.getCellEditorValue(), Object.class));
  }

  public boolean isCellEditable(final EventObject anEvent )
  {
    return (this._delegee.isCellEditable(anEvent));
  }

  public boolean shouldSelectCell(final EventObject anEvent )
  {
    return (this._delegee.shouldSelectCell(anEvent));
  }

  /**
   * Only the cell value is unwrapped; the table, the selection flag, the row and the column reach
   * the delegee as given.
   */
  public Component getTableCellEditorComponent(final JTable _jTable, final Object _o, final boolean _b, final int _i, final int _i1 )
  {
    return (this._delegee.getTableCellEditorComponent(_jTable, GraphBase.unwrap(_o, Object.class), _b, _i, _i1));
  }

  /**
   * The chosen value is unwrapped before the delegee sees it, matching the unwrapping of cell
   * values in getTableCellEditorComponent.
   */
  public void valueSelected(final JPopupMenu _jPopupMenu, final Object _o )
  {
    this._delegee.g(_jPopupMenu, GraphBase.unwrap(_o, Object.class));
  }

  public void editCanceled()
  {
    this._delegee.T();
  }

  public boolean stopCellEditing()
  {
    return (this._delegee.stopCellEditing());
  }

  public void cancelCellEditing()
  {
    this._delegee.cancelCellEditing();
  }

  public void addCellEditorListener(final CellEditorListener l )
  {
    this._delegee.addCellEditorListener(l);
  }

  public void removeCellEditorListener(final CellEditorListener l )
  {
    this._delegee.removeCellEditorListener(l);
  }
}
