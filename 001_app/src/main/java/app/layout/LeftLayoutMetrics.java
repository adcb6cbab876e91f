package app.layout;

import java.awt.geom.Rectangle2D;

/** LayoutMetrics of the rows of a table: along y. */
final class LeftLayoutMetrics extends LayoutMetrics {
    LeftLayoutMetrics(Rectangle2D bounds, Context context) {
        super(bounds, context);
    }

    boolean isVertical() {
        return true;
    }
}
