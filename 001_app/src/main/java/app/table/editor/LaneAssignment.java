package app.table.editor;

import java.awt.Color;
import java.awt.event.MouseEvent;
import javax.swing.event.MouseInputAdapter;

/**
 * Tracks the swatch under the mouse in a palette and chooses it on a click.
 */
final class LaneAssignment extends MouseInputAdapter {
   private final ColorPalettePanel palette;

   LaneAssignment(ColorPalettePanel palette) {
      this.palette = palette;
   }

   public void mouseMoved(MouseEvent e) {
      palette.repaint();
   }

   public void mouseClicked(MouseEvent e) {
      Color c = palette.colorAt(e.getX(), e.getY());
      if (c != null) {
         palette.getModel().setSelectedItem(c);
         palette.fireActionPerformed();
      }
   }
}
