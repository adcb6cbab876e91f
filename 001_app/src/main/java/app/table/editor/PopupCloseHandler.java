package app.table.editor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tells an image popup's listeners that it was closed without a choice.
 */
final class PopupCloseHandler implements PopupMenuListener {
   private final ImageOptionMenu menu;

   PopupCloseHandler(ImageOptionMenu menu) {
      this.menu = menu;
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
   }

   public void popupMenuCanceled(PopupMenuEvent e) {
      menu.fireReset();
   }
}
