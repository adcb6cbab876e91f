package app.overlay;

import java.awt.Graphics2D;

/**
 * Prepares the graphics a view paints into, before anything is painted.
 */
interface RenderHook {
   void apply(Coordinate view, Graphics2D g);
}
