package app.table.editor;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Translates the keys of option dialogs; buttons and actions are named by the translation of
 * their key.
 */
public abstract class BaseResources implements Translator {
   public abstract String translate(String key);

   public JButton createButton(String key) {
      return new JButton(translate(key));
   }

   public Action getAction(String key) {
      return new AbstractAction(translate(key)) {
         public void actionPerformed(java.awt.event.ActionEvent e) {
         }
      };
   }
}
