/*
 * Adapts one delegee to MappedListCellRenderer so that it can render cells in both a JList and a
 * JTable. Each call forwards its arguments unchanged, except the cell value, which passes through
 * GraphBase.unwrap first.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.MappedListCellRenderer;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;

public class MappedListCellRendererImpl extends GraphBase implements MappedListCellRenderer
{
  private final z.k.X _delegee;

  public MappedListCellRendererImpl(final z.k.X _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  public Component getListCellRendererComponent(final JList _jList, final Object _o, final int _i, final boolean _b, final boolean _b1 )
  {
    return (this._delegee.getListCellRendererComponent(_jList, GraphBase.unwrap(_o, Object.class), _i, _b, _b1));
  }

  /**
   * The table form takes the selection and focus flags before the row and column, while the list
   * form takes the index before its flags.
   */
  public Component getTableCellRendererComponent(final JTable _jTable, final Object _o, final boolean _b, final boolean _b1, final int _i, final int _i1 )
  {
    return (this._delegee.getTableCellRendererComponent(_jTable, GraphBase.unwrap(_o, Object.class), _b, _b1, _i, _i1));
  }
}
