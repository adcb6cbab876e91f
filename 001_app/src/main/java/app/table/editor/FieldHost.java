package app.table.editor;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/**
 * A component made of a text field and a button beside it, such as the search box and the text
 * field with a chooser button of an option editor.
 */
interface FieldHost {
   JTextField getTextField();

   AbstractButton getButton();

   /** Selects all text of the field. */
   void selectAllText();
}
