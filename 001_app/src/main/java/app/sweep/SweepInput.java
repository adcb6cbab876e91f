package app.sweep;

import app.geom.Rect;

/**
 * What a sweep reads its boxes from: the limit the sweep runs to, whether a box is left, and the
 * current box.
 */
public interface SweepInput {
    double getLimit();

    boolean hasMore();

    Rect getRect();
}
