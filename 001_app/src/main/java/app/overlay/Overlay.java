package app.overlay;

import java.awt.Graphics2D;

/**
 * Painted under the graph in a view, as a background.
 */
public interface Overlay {
   void paint(Graphics2D g);
}
