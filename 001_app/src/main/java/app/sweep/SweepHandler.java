package app.sweep;

import app.geom.Rect;

/**
 * An item of a sweep over boxes: the box it stands for.
 */
public interface SweepHandler {
    Rect getItem();
}
