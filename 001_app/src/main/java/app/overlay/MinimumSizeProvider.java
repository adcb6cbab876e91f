package app.overlay;

import app.geom.Size;

/**
 * Supplies two sizes, read through getFirst and getSecond.
 */
public interface MinimumSizeProvider {
   Size getFirst();

   Size getSecond();
}
