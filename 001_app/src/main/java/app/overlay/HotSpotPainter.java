/*
 * Single-method contract that paints the hot spots of a ConnectionEnd onto a graphics context.
 */
package app.overlay;

import java.awt.Graphics2D;

public interface HotSpotPainter {
  void paintHotSpots( ConnectionEnd n, Graphics2D g );
}
