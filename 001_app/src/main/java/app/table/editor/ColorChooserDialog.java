package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JColorChooser;

/**
 * Lets the user pick any colour in a dialog.
 */
final class ColorChooserDialog {
   /** The client property of the parent that holds the DialogPositioner placing the dialog. */
   static final String CLIENT_PROPERTY_KEY = "ColorChooserDialog.positioner";

   private ColorChooserDialog() {
   }

   /** The chosen colour, or null if the dialog was cancelled. */
   static Color showDialog(Component parent, String title, Color initial, Object context) {
      return JColorChooser.showDialog(parent, title, initial);
   }
}
