package app.table.editor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Closes a colour popup's state when its menu goes away.
 */
final class PopupMenuHandler implements PopupMenuListener {
   private final ColorPopupMenu popup;

   PopupMenuHandler(ColorPopupMenu popup) {
      this.popup = popup;
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      popup.dismiss();
   }

   public void popupMenuCanceled(PopupMenuEvent e) {
      popup.dismiss();
   }
}
