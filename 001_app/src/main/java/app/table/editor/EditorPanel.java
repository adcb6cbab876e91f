package app.table.editor;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * The panel that shows the text component of an editor; disabling it disables the text.
 */
final class EditorPanel extends JPanel {
   private final JTextComponent text;

   EditorPanel(JTextComponent text) {
      super(new BorderLayout());
      this.text = text;
      add(text, BorderLayout.CENTER);
   }

   public void setEnabled(boolean b) {
      super.setEnabled(b);
      text.setEnabled(b);
   }
}
