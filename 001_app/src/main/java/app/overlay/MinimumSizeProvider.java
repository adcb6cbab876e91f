/*
 * Supplies a pair of Bounds values through getFirst and getSecond.
 */
package app.overlay;

import app.geom.Bounds;

public interface MinimumSizeProvider {
   Bounds getFirst();

   Bounds getSecond();
}
