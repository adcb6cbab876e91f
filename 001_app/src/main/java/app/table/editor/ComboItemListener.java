package app.table.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Takes the selection of a choice editor's combo box as the editor's value, unless the editor
 * itself is changing the combo box.
 */
final class ComboItemListener implements ItemListener {
   private final ArrayItem editor;
   private boolean active = true;

   ComboItemListener(ArrayItem editor) {
      this.editor = editor;
   }

   void setActive(boolean b) {
      active = b;
   }

   public void itemStateChanged(ItemEvent e) {
      if (active && e.getStateChange() == ItemEvent.SELECTED)
         editor.setValue(e.getItem());
   }
}
