/*
 * Lets a wrapped renderer serve as a StrokeCellRenderer for Swing lists and tables. Both renderer
 * calls pass the cell value through GraphBase.unwrap and return the wrapped object's component
 * directly.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.StrokeCellRenderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;

import z.k.ly;

public class StrokeCellRendererImpl extends GraphBase implements StrokeCellRenderer
{
  private final ly _delegee;

  public StrokeCellRendererImpl(final ly delegee)
  {
    super(delegee);
    _delegee = delegee;
  }


  /**
   * Only the value is unwrapped. The list, index, selection and focus arguments pass through
   * untouched.
   */
  public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
  {
    return _delegee.getListCellRendererComponent(list, (Object) GraphBase.unwrap(value, Object.class), index, isSelected, cellHasFocus);
  }

  /**
   * Same treatment as the list case: only the value is unwrapped, and row and column are passed in
   * their original order.
   */
  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
  {
    return _delegee.getTableCellRendererComponent(table, (Object) GraphBase.unwrap(value, Object.class), isSelected, hasFocus, row, column);
  }
}
