package app.table.editor;

import javax.swing.JPopupMenu;

/**
 * Hears which entry of an option popup was chosen, or that the popup was reset. Implementors name
 * the two methods commitValue and cancelEdit; the popup calls them selected and reset.
 */
public interface ImageOptionListener {
   default void selected(JPopupMenu popup, Object value) {
      commitValue(popup, value);
   }

   default void reset() {
      cancelEdit();
   }

   default void commitValue(JPopupMenu popup, Object value) {
      selected(popup, value);
   }

   default void cancelEdit() {
      reset();
   }
}
