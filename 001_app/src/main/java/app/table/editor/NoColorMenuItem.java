package app.table.editor;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
 * The entry of a colour popup that chooses no colour.
 */
final class NoColorMenuItem extends JMenuItem {
   NoColorMenuItem(final ColorPopupMenu popup, String label) {
      super(new AbstractAction(label) {
         public void actionPerformed(ActionEvent e) {
            popup.select(null);
         }
      });
   }
}
