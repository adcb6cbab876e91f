package app.table.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JList;

/**
 * Chooses the entry of an image popup's list that is clicked.
 */
final class PopupMouseListener extends MouseAdapter {
   private final ImageOptionMenu menu;
   private final JList list;

   PopupMouseListener(ImageOptionMenu menu, JList list) {
      this.menu = menu;
      this.list = list;
   }

   public void mouseReleased(MouseEvent e) {
      int i = list.locationToIndex(e.getPoint());
      if (i >= 0)
         menu.fireSelected(list.getModel().getElementAt(i));
   }
}
