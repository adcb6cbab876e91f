/*
 * Makes a list's selection follow the mouse pointer as it moves over the list.
 */
package app.table.editor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;

class ListHoverSelector extends MouseMotionAdapter
{
  private final JList list;
  private final ImageOptionMenu owner; // not used

  ListHoverSelector(ImageOptionMenu owner, JList list)
  {
    super();
    this.owner = owner;
    this.list = list;
  }

  public void mouseMoved(MouseEvent event)
  {
    // locationToIndex returns the closest cell, even below the last row, and -1 only when the list
    // is empty.
    int index = list.locationToIndex(event.getPoint());
    list.setSelectedIndex(index);
  }

}
