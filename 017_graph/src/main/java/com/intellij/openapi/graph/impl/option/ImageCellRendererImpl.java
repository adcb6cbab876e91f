/*
 * Adapts one delegee to ImageCellRenderer, which serves here as a list cell renderer, a table cell
 * renderer and an Icon at once. In both renderer methods the value being rendered goes through
 * GraphBase.unwrap before it reaches the delegee. Painting and the icon width and height are
 * forwarded unchanged.
 */
package com.intellij.openapi.graph.impl.option;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.option.ImageCellRenderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JTable;

public class ImageCellRendererImpl extends GraphBase implements ImageCellRenderer
{
  private final z.k.lT _delegee;

  public ImageCellRendererImpl(final z.k.lT _delegee)
  {
    super(_delegee);
    this._delegee = _delegee;
  }


  public Component getListCellRendererComponent(final JList _jList, final Object _o, final int _i, final boolean _b, final boolean _b1 )
  {
    return (this._delegee.getListCellRendererComponent(_jList, GraphBase.unwrap(_o, Object.class), _i, _b, _b1));
  }

  /**
   * The delegee paints at the given x and y in the graphics context, and the width and height
   * reported below come from the same delegee.
   */
  public void paintIcon(final Component _component, final Graphics _graphics, final int _i, final int _i1 )
  {
    this._delegee.paintIcon(_component, _graphics, _i, _i1);
  }

  public int getIconWidth()
  {
    return (this._delegee.getIconWidth());
  }

  public int getIconHeight()
  {
    return (this._delegee.getIconHeight());
  }

  /**
   * The JTable form takes the selection and focus flags before the row and column, while the JList
   * form takes the index first, as the Swing renderer interfaces define.
   */
  public Component getTableCellRendererComponent(final JTable _jTable, final Object _o, final boolean _b, final boolean _b1, final int _i, final int _i1 )
  {
    return (this._delegee.getTableCellRendererComponent(_jTable, GraphBase.unwrap(_o, Object.class), _b, _b1, _i, _i1));
  }
}
