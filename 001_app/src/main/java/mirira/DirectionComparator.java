package mirira;

import app.config.ArraySorter;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.layout2.Side;
import java.util.Comparator;

/**
 * Orders elements so the side facing the given direction comes first. DOWN and RIGHT negate
 * their far edge so the largest value sorts first.
 */
class DirectionComparator implements Comparator {
    private final Side direction;

    DirectionComparator(Side direction) {
        this.direction = direction;
    }

    public int compare(Object first, Object second) {
        return ArraySorter.compare(this.sortKey(first), this.sortKey(second));
    }

    private double sortKey(Object element) {
        Rect bounds = ((SweepHandler)element).getBounds();
        if (this.direction == Side.UP) {
            return bounds.y();
        } else if (this.direction == Side.DOWN) {
            return -(bounds.y() + bounds.height());
        } else if (this.direction == Side.LEFT) {
            return bounds.x();
        } else if (this.direction == Side.RIGHT) {
            return -(bounds.x() + bounds.width());
        } else {
            // Any other direction, including null, is rejected.
            throw new IllegalArgumentException("Unknown direction: " + this.direction);
        }
    }
}
