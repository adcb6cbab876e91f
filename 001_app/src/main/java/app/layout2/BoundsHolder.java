package app.layout2;

import java.awt.geom.Rectangle2D;

/* package */
class BoundsHolder {
    /**
     * Holds a rectangle and optional extra data. Both are kept as given; changes to the rectangle
     * by others show through here.
     */
    private final Rectangle2D bounds;
    private final Object data;

    /**
     * Shorthand for BoundsHolder( rect, null).
     */
    BoundsHolder(Rectangle2D rect) {
        this(rect, null);
    }

    /**
     * The given <code>Rectangle2D</code> is stored as it is, not copied.
     */
    BoundsHolder(Rectangle2D rect, Object additionalData) {
        bounds = rect; data = additionalData;
    }
    /* package */ Object getData() {
        return data;
    }
    /**
     * Returns the stored Rectangle2D itself, not a copy.
     */
    /* package */ Rectangle2D getBounds() {
        return bounds;
    }
}
