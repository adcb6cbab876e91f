package app.table.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the colour chooser for a colour editor without popup and takes the chosen colour.
 */
final class Props implements ActionListener {
   private final ColorItemEditor editor;
   private final ColorTests option;
   private final Translator translator;

   Props(ColorItemEditor editor, ColorTests option, Translator translator) {
      this.editor = editor;
      this.option = option;
      this.translator = translator;
   }

   public void actionPerformed(ActionEvent e) {
      String title = translator != null ? translator.translate(option.getName()) : option.getName();
      Color c = ColorChooserDialog.showDialog(editor.getComponent(), title, (Color) editor.getValue(), option);
      if (c != null)
         editor.setValue(c);
   }
}
