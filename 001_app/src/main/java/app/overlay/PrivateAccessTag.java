/*
 * A JPanel that holds a Coordinate and overrides paintComponent to paint nothing, not even the
 * default background.
 */
package app.overlay;

import java.awt.Graphics;

import javax.swing.JPanel;

class PrivateAccessTag extends JPanel {
   private final Coordinate coordinate;

   PrivateAccessTag(Coordinate coordinate) {
      this.coordinate = coordinate;
   }

   protected void paintComponent(Graphics g) {
   }
}
