package app.layout;

import java.awt.geom.Rectangle2D;

/** LayoutMetrics of the columns of a table: along x. */
final class RightLayoutMetrics extends LayoutMetrics {
    RightLayoutMetrics(Rectangle2D bounds, Context context) {
        super(bounds, context);
    }

    boolean isVertical() {
        return false;
    }
}
