package app.overlay;

import app.geom.Bounds;

/**
 * Gives the smallest and largest allowed size for a given connection end.
 */
public interface ThemeState {
   Bounds getMinimumSize(ConnectionEnd end);

   Bounds getMaximumSize(ConnectionEnd end);
}
